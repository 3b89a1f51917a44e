/*
 * Gives an AbsBaseRequest, not a BaseExchangeRequest, the current ApiConfig.userUrl as its base,
 * with the identification v1 path.
 */
package app.user.request

import app.core.ApiConfig
import com.hy.trading.base.network.AbsBaseRequest

class IdentificationRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }

    override fun setUrl(): String {
        return "/df/api/user/v1/identification"
    }
}
