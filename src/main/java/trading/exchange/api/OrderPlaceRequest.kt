package trading.exchange.api

import app.core.ApiConfig

/**
 * 下单接口
 * URL: /df/api/exchange/v1/orderPlace
 *
 * data 字段通过 RsaCipher 解密。
 */
class OrderPlaceRequest : BaseExchangeRequest() {

    /**
     * Uses the exchange host; the decrypted result is kept in lastResponse.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/orderPlace"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
