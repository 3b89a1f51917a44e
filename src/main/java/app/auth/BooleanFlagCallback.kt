package app.auth

import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.callback.LoginCallback
import app.core.UserSession

/**
 * Stores the flag returned by the server; the login is reported as successful
 * whether or not this request succeeds.
 */
internal class BooleanFlagCallback(
    private val loginCallback: LoginCallback?,
    private val value: String?
) : AbsBaseRequest.CallBack() {

    /**
     * Every path hands the same value to onSuccess unchanged.
     */
    override fun onRequestDefeat(data: ResponseBean) {
        loginCallback?.onSuccess(value)
    }

    override fun onRequestSuccess(`object`: Any?) {
        val result = `object` as ResponseBean?
        if (result?.data != null) {
            val grayEnv = result.data as Boolean?
            if (grayEnv != null) {
                // Only a non-null flag overwrites UserSession.loggedIn; otherwise the earlier
                // value stays.
                UserSession.loggedIn = grayEnv
            }
            loginCallback?.onSuccess(value)
        } else {
            loginCallback?.onSuccess(value)
        }
    }

}
