/*
 * Targets /pb/api/exchange/v1/onShelfLimit on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 上架限制接口
 * URL: /pb/api/exchange/v1/onShelfLimit
 */
class OnShelfLimitRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/exchange/v1/onShelfLimit"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
