/*
 * Targets /df/api/exchange/v1/onShelf on ApiConfig.exchangeUrl, and BaseExchangeRequest decrypts
 * the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 上架
 * URL: /df/api/exchange/v1/onShelf
 */
class OnShelfRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/onShelf"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
