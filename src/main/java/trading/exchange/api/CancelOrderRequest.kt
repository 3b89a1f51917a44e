package trading.exchange.api

import app.core.ApiConfig

/**
 * 取消订单接口
 * URL: /df/api/exchange/v1/cancelOrder
 *
 * data 字段通过 RsaCipher 解密。
 */
class CancelOrderRequest : BaseExchangeRequest() {

    /**
     * This relative path is paired with ApiConfig.exchangeUrl from setBaseUrl.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/cancelOrder"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
