package trading.exchange.api

import app.core.ApiConfig

/**
 * 发布金币接口
 * URL: /df/api/exchange/v1/publishCoin
 *
 * data 字段通过 RsaCipher 解密。
 */
class PublishCoinRequest : BaseExchangeRequest() {

    /**
     * Publishes on the exchange host, alongside the account publishing endpoints.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/publishCoin"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
