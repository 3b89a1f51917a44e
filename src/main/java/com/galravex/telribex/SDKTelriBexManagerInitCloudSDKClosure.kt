/*
 * Listens for the cloud SDK's init result. Code 200 marks the manager as initialised, hands the
 * login result to the registered init callback and shows the floating popup. Any other code clears
 * the flag and forwards the code and message. Incoming messages are passed to onHandleMessage.
 */
package com.galravex.telribex

import android.app.Activity
import android.util.Log
import com.sq.sdk.cloudgame.ISdkInitListener
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.callback.TelriBexInitCallback
import com.galravex.telribex.view.TelriBexFloatPopup

class SDKTelriBexManagerInitCloudSDKClosure(
    private val loginResultBean: SDKLoginResultBean,
    private val gameActivity: Activity
) :
    ISdkInitListener {
    override fun onInitResult(code: Int, msg: String?) {
        Log.d("SDKTelriBex", "ISdkInitListener onInitResult:p0=$code,p1:$msg")
        if (code == 200) {
            SDKTelriBexManager.initSuccess = true
            SDKTelriBexManager.telriBexInitCallback?.initSuccess(loginResultBean)
            TelriBexFloatPopup.getInstance(gameActivity).show()
        } else {
            SDKTelriBexManager.initSuccess = false
            // A null message is forwarded as an empty string.
            SDKTelriBexManager.telriBexInitCallback?.initError(code, msg ?: "")
        }
    }

    override fun onMessage(code: Int, message: String?): Boolean {
        SDKTelriBexManager.onHandleMessage(code, message)
        return false
    }
}
