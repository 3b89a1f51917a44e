/*
 * Targets /df/api/exchange/v1/orderStatus on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 订单状态接口
 * URL: /df/api/exchange/v1/orderStatus
 */
class OrderStatusRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/orderStatus"
    }

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }
}
