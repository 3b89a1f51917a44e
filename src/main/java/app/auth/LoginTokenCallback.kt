/*
 * Handles the phone login response. A failed request passes its code and message to loginCallback,
 * and null data gives error -100. Otherwise the login data is saved to UserSession and a second
 * request is started.
 */
package app.auth

import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.bean.LoginDataBean
import net.jalvovia.json.JsonConverter
import com.hy.trading.user.callback.LoginCallback
import app.core.UserSession
import app.user.request.PhoneLoginRequest

internal class LoginTokenCallback(
    private val loginCallback: LoginCallback?,
    private val sourceRequest: PhoneLoginRequest
) : AbsBaseRequest.CallBack() {

    override fun onRequestDefeat(data: ResponseBean) {
        loginCallback?.onError(data.code, data.msg)
    }

    override fun onRequestSuccess(`object`: Any?) {
        val result = `object` as ResponseBean?
        if (result?.data != null) {
            // Data goes through a JSON round trip to become a LoginDataBean; a null token is
            // stored as an empty string.
            val loginData = JsonConverter.jsonToObject<LoginDataBean>(JsonConverter.objectToJson(result.data), LoginDataBean::class.java)
            if (loginData != null) {
                UserSession.token = loginData.token ?: ""
                UserSession.loginData = loginData
            }
            // Runs even when the conversion gave null, so loginCallback hears success only through
            // this second request.
            LoginRequestHelper.sendTokenRequest(loginCallback, sourceRequest.phoneNumber)
        } else {
            loginCallback?.onError(-100, "接口数据错误，请稍后重试")
        }
    }

}
