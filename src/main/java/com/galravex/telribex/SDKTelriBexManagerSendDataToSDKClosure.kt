/*
 * Passes the outcome of sending data to the SDK on to an optional callback. A failure passes the
 * server's code and message, and a success passes the response's data string.
 */
package com.galravex.telribex

import android.util.Log
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.callback.SendDataToSDKCallback
import com.galravex.lib.network.net.bean.ResponseBean

class SDKTelriBexManagerSendDataToSDKClosure(private val callback: SendDataToSDKCallback?) :
    AbsBaseRequest.CallBack<ResponseBean<String>>() {
    override fun onRequestDefeat(data: ResponseBean<*>) {
        Log.d("SDKTelriBex", "sendDataToSDKRequest onRequestDefeat")
        callback?.onError(data.code, data.msg)
    }

    override fun onRequestSuccess(data: ResponseBean<String>?) {
        Log.d("SDKTelriBex", "sendDataToSDKRequest onRequestSuccess")
        if (data == null) {
            // A null response becomes error code -100 rather than a success with no data.
            callback?.onError(-100, "CloudSdk 数据异常")
            return
        }
        callback?.onSuccess(data.data)
    }
}
