package app.auth

import com.hy.trading.user.callback.LoginCallback
import app.user.request.GrayEnvRequest

internal object LoginRequestHelper {

    /**
     * Sends a GET with no parameters and 3000 for both timeout arguments; BooleanFlagCallback
     * reports number as success either way.
     */
    fun sendTokenRequest(loginCallback: LoginCallback?, number: String?) {
        val grayEnvRequest = GrayEnvRequest()
        grayEnvRequest.setCallBack(BooleanFlagCallback(loginCallback, number))
        val dataMap: MutableMap<String, Any?> = mutableMapOf()
        grayEnvRequest.sendGetRequest(dataMap, 3000, 3000)
    }

}
