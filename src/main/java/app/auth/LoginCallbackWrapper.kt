/*
 * Handles the response to an SdkLoginRequest by storing the returned login data in UserSession and
 * then handing the LoginCallback to LoginRequestHelper.sendTokenRequest; this class itself only
 * ever calls onError on that callback.
 */
package app.auth

import app.core.UserSession
import app.user.request.SdkLoginRequest
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.bean.LoginDataBean
import net.jalvovia.json.JsonConverter
import com.hy.trading.user.callback.LoginCallback

/**
 * - 登录回调包装
 */
internal class LoginCallbackWrapper(private val loginCallback: LoginCallback?, private val request: SdkLoginRequest)
    : AbsBaseRequest.CallBack() {

    override fun onRequestSuccess(o: Any?) {
        val bean: ResponseBean? = o as ResponseBean?
        if (bean == null || null == bean.data) {
            loginCallback?.onError(-100, "接口数据错误，请稍后重试")
            return
        }
        // Round-trips data through JSON to rebuild it as a LoginDataBean; a null result means
        // nothing is stored.
        val data: LoginDataBean? = JsonConverter.jsonToObject<LoginDataBean>(JsonConverter.objectToJson(bean.data), LoginDataBean::class.java)
        if (null != data) {
            UserSession.token = data.token ?: ""
            UserSession.loginData = data
        }
        // Runs even when the conversion gave null, and always after the session has been written.
        LoginRequestHelper.sendTokenRequest(loginCallback, request.request)
    }

    override fun onRequestDefeat(data: ResponseBean) {
        loginCallback?.onError(data.code, data.msg)
    }
}
