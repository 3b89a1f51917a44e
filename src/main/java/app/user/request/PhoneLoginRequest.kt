/*
 * Gives a BaseExchangeRequest the current ApiConfig.userUrl as its base, with the phoneLogin v1
 * path, and adds a phoneNumber field that is empty by default.
 */
package app.user.request

import app.core.ApiConfig
import trading.exchange.api.BaseExchangeRequest

class PhoneLoginRequest : BaseExchangeRequest() {
    var phoneNumber = ""


    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }

    override fun setUrl(): String {
        return "/pb/api/user/v1/phoneLogin"
    }
}
