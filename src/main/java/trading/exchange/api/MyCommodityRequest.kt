package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取我的商品接口
 * URL: /df/api/exchange/v1/myCommodity
 *
 * data 字段通过 RsaCipher 解密。
 */
class MyCommodityRequest : BaseExchangeRequest() {

    /**
     * Uses the exchange host, like the other commodity requests.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/myCommodity"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
