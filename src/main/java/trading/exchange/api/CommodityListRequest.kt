package trading.exchange.api

import app.core.ApiConfig

/**
 * 商品列表接口
 * URL: /df/api/exchange/v1/commodityList
 *
 * data 字段通过 RsaCipher 解密。
 */
class CommodityListRequest : BaseExchangeRequest() {

    /**
     * Uses the exchange host, like the other commodity endpoints here.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/commodityList"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
