package trading.exchange.api

import app.core.ApiConfig

/**
 * 商品详情接口
 * URL: /df/api/exchange/v1/commodityInfo
 *
 * data 字段通过 RsaCipher 解密。
 */
class CommodityInfoRequest : BaseExchangeRequest() {

    /**
     * Only the endpoint differs; response handling is inherited unchanged.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/commodityInfo"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
