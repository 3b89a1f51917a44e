package trading.exchange.api

import app.core.ApiConfig

/**
 * 改价接口
 * URL: /df/api/exchange/v1/modifyPrice
 *
 * data 字段通过 RsaCipher 解密。
 */
class ModifyPriceRequest : BaseExchangeRequest() {

    /**
     * Only the endpoint differs; decryption and lastResponse handling are inherited.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/modifyPrice"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
