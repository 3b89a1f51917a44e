/*
 * Targets /df/api/exchange/v1/getTradeId on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取交易ID接口
 * URL: /df/api/exchange/v1/getTradeId
 */
class TradeIdRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/getTradeId"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
