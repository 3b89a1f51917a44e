/*
 * Handles the result of the init request by recording the returned data globally or recording the
 * failure, and then reporting the outcome. The report is sent at once through initSDKReport when
 * SDKConfigure_inited is true. Otherwise the result and message are parked in needLoginReport,
 * initResult and initMsg for the configure callback to send later. A successful response with data
 * continues with checkSDKOnlineTime, which leads into the online-time handling.
 */
package com.galravex.telribex

import android.app.Activity
import android.util.Log
import app.sdk.helper.AppConfig
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.callback.TelriBexInitCallback
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils

class SDKTelriBexManagerInitCallbackClosure(
    private val gameActivity: Activity,
    private val channelType: Int,
    private val initCallback: TelriBexInitCallback?
) : AbsBaseRequest.CallBack<ResponseBean<SDKLoginResultBean>>() {
    override fun onRequestDefeat(data: ResponseBean<*>) {
        SDKTelriBexManager.initSuccess = false
        // Outside production, every failure shows a toast; in production, only channel type 1
        // does.
        if (!SDKTelriBexManager.isProductionEnvironment()) {
            GMToastUtils.showLength("code=" + data.code + ";msg=" + data.msg)
        } else {
            if (channelType == 1) {
                GMToastUtils.showLength("code=" + data.code + ";msg=" + data.msg)
            }
        }
        // initError receives the server's code and message unchanged.
        initCallback?.initError(data.code, data.msg)
        Log.d(
            "SDKTelriBex",
            "SDKTelriBexManager init onRequestDefeat:code=" + data.code + ",msg=" + data.msg
        )
        if (SDKTelriBexManager.SDKConfigure_inited == true) {
            SDKTelriBexManager.initSDKReport("失败", data.msg)
        } else {
            SDKTelriBexManager.needLoginReport = true
            SDKTelriBexManager.initResult = "失败"
            SDKTelriBexManager.initMsg = data.msg
        }
    }

    override fun onRequestSuccess(data: ResponseBean<SDKLoginResultBean>?) {
        if (data == null) return
        if (data.data != null) {
            /* 初始化结果保存到全局变量 */
            AppConfig.loginResult = data.data
            // appParams must be non-null here, because the !! throws otherwise, after loginResult
            // has already been assigned.
            AppConfig.packageName = data.data!!.appParams!!.packageName
            Log.d(
                "SDKTelriBex",
                "SDKTelriBexManager init onRequestSuccess"
            )
            if (SDKTelriBexManager.SDKConfigure_inited == true) {
                SDKTelriBexManager.initSDKReport("成功", "")
            } else {
                SDKTelriBexManager.needLoginReport = true
                SDKTelriBexManager.initResult = "成功"
                SDKTelriBexManager.initMsg = ""
            }
            SDKTelriBexManager.checkSDKOnlineTime(gameActivity, data.data)
        } else {
            Log.d(
                "SDKTelriBex",
                "SDKTelriBexManager init data is null"
            )
            // A response with an empty body counts as a failure and is reported directly through
            // initSDKReport with a fixed message, without checking SDKConfigure_inited.
            SDKTelriBexManager.initSuccess = false
            SDKTelriBexManager.initSDKReport("失败", "初始化接口返回数据data为空")
        }
    }
}
