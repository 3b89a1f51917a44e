package trading.exchange.api

import app.core.ApiConfig

/**
 * 下架
 * URL: /df/api/exchange/v1/downShelf
 */
class DownShelfRequest : BaseExchangeRequest() {

    /**
     * Pairs with OnShelfRequest; both use the exchange host.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/downShelf"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
