package trading.exchange.api

import app.core.ApiConfig

/**
 * 发布账号接口
 * URL: /df/api/exchange/v1/publishAccount
 *
 * data 字段通过 RsaCipher 解密。
 */
class PublishAccountRequest : BaseExchangeRequest() {

    /**
     * Uses the exchange host, like PublishCoinRequest and PublishAccountCheckRequest.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/publishAccount"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
