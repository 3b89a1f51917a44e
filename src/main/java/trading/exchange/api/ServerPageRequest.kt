/*
 * Targets /pb/api/exchange/v1/serverPage on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 服务器列表分页接口
 * URL: /pb/api/exchange/v1/serverPage
 */
class ServerPageRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

    override fun setUrl(): String {
        return "/pb/api/exchange/v1/serverPage"
    }
}
