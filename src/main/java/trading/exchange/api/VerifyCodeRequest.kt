/*
 * Targets /df/api/exchange/v1/verifyCode on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 验证码验证接口
 * URL: /df/api/exchange/v1/verifyCode
 */
class VerifyCodeRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/verifyCode"
    }

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
