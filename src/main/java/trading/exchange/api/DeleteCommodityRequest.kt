package trading.exchange.api

import app.core.ApiConfig

/**
 * 删除商品接口
 * URL: /df/api/exchange/v1/delCommodity
 *
 * data 字段通过 RsaCipher 解密。
 */
class DeleteCommodityRequest : BaseExchangeRequest() {

    /**
     * Uses the exchange host; the base class decrypts the response data.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/delCommodity"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
