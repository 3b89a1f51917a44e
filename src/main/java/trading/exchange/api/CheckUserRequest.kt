package trading.exchange.api

import app.core.ApiConfig

/**
 * 检查用户接口
 * URL: /df/api/exchange/v1/checkUser
 *
 * data 字段通过 RsaCipher 解密。
 */
class CheckUserRequest : BaseExchangeRequest() {

    /**
     * The relative path is resolved against the exchange base URL below.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/checkUser"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
