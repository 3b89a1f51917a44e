/*
 * Targets /pb/api/user/v1/sendSms on ApiConfig.userUrl; BaseExchangeRequest decrypts the data of
 * successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 发送短信接口
 * URL: /pb/api/user/v1/sendSms
 */
class SendSmsRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/user/v1/sendSms"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }

}
