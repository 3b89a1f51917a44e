package trading.exchange.api

import app.core.ApiConfig

/**
 * 目标商品接口
 * URL: /df/api/exchange/v1/targetCommodity
 *
 * data 字段通过 RsaCipher 解密。
 */
class TargetCommodityRequest : BaseExchangeRequest() {

    /**
     * Uses the exchange host; the target commodity data is decrypted by the base class.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/targetCommodity"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
