/*
 * Handles the response to a LoginOutRequest: once the server returns non-null Boolean data, it
 * clears the shared UserSession and then reports onSuccess with request.request.
 */
package app.auth

import app.core.UserSession
import app.user.request.LoginOutRequest
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.callback.LoginOutCallback

/**
 * - 退出登录回调
 */
internal class LogoutCallback(private val loginCallback: LoginOutCallback?, private val request: LoginOutRequest)
    : AbsBaseRequest.CallBack() {

    override fun onRequestSuccess(o: Any?) {
        val bean: ResponseBean? = o as ResponseBean?
        if (bean == null || null == bean.data) {
            loginCallback?.onError(-100, "接口数据错误，请稍后重试")
            return
        }
        if (null != (bean.data as Boolean?)) {
            // The session is cleared before onSuccess, so the callback already sees no loginData
            // and an empty token.
            UserSession.loginData = null
            UserSession.token = ""
            loginCallback?.onSuccess(request.request)
        }
    }

    override fun onRequestDefeat(data: ResponseBean) {
        loginCallback?.onError(data.code, data.msg)
    }
}
