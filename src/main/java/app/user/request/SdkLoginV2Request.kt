/*
 * Gives a BaseExchangeRequest the current ApiConfig.userUrl as its base, with the sdkLogin v1.2
 * path.
 */
package app.user.request

import app.core.ApiConfig
import trading.exchange.api.BaseExchangeRequest

class SdkLoginV2Request : BaseExchangeRequest() {
    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }

    override fun setUrl(): String {
        return "/pb/api/user/v1.2/sdkLogin"
    }
}
