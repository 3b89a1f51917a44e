/*
 * Targets /df/api/exchange/v1/getFinishBuyOrderList on ApiConfig.exchangeUrl, and
 * BaseExchangeRequest decrypts the data field of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取完成的购买订单列表接口
 * URL: /df/api/exchange/v1/getFinishBuyOrderList
 *
 * data 字段通过 RsaCipher 解密。
 */
class FinishBuyOrderListRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/getFinishBuyOrderList"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
