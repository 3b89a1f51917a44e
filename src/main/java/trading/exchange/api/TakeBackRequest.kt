/*
 * Targets /df/api/exchange/v1/takeBack on ApiConfig.exchangeUrl, and BaseExchangeRequest decrypts
 * the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 撤回接口
 * URL: /df/api/exchange/v1/takeBack
 */
class TakeBackRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/takeBack"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }
}
