package trading.exchange.api

import app.core.ApiConfig

/**
 * 用户余额接口
 * URL: /df/api/exchange/v1/userBalance
 *
 * data 字段通过 RsaCipher 解密。
 */
class UserBalanceRequest : BaseExchangeRequest() {

    /**
     * The balance is read from the exchange host and decrypted like other data.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/userBalance"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
