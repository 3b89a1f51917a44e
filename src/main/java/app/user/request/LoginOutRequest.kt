/*
 * Gives a BaseExchangeRequest the current ApiConfig.userUrl as its base, with the loginOut v1
 * path.
 */
package app.user.request

import app.core.ApiConfig
import trading.exchange.api.BaseExchangeRequest

class LoginOutRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }

    override fun setUrl(): String {
        return "/df/api/user/v1/loginOut"
    }
}
