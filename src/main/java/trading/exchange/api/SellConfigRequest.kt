/*
 * Targets /pb/api/exchange/v1/sellConfig on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 挂售配置接口
 * URL: /pb/api/exchange/v1/sellConfig
 */
class SellConfigRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/exchange/v1/sellConfig"
    }

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
