/*
 * Handles the server's answer to the online-time check by storing the reported minutes and then
 * branching on the response's open flag. The minutes go into SDKTelriBexManager.onlineTime and are
 * also saved under KEY_SDK_ONLINE_TIME in the private "xqhy_cp_SDK" preferences. When open is 1, a
 * report description is recorded and cloud SDK initialisation starts. When open is 0, the minutes
 * still needed are stored and the online-time timer starts. When open is -1 or any other value,
 * the callback only logs.
 */
package com.galravex.telribex

import android.app.Activity
import android.content.Context
import android.util.Log
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.bean.SDKOnlineTimeResultBean
import com.galravex.lib.network.net.bean.ResponseBean

class SDKTelriBexManagerCheckSDKOnlineTimeClosure(
    private val gameActivity: Activity,
    private val checkOnlineTimes: Boolean,
    private val loginResultBean: SDKLoginResultBean?
) : AbsBaseRequest.CallBack<ResponseBean<SDKOnlineTimeResultBean>>() {

    override fun onRequestDefeat(data: ResponseBean<*>) {
        Log.d("SDKTelriBex", "sdkCheckOnlineTimeRequest onRequestDefeat")
    }

    override fun onRequestSuccess(data: ResponseBean<SDKOnlineTimeResultBean>?) {
        if (data == null) {
            return
        }
        // A response without a body returns before anything is stored, so onlineTime keeps its
        // earlier value.
        val result = data.data ?: return
        val activity: Activity = gameActivity
        val checkOnlineTimes: Boolean = this.checkOnlineTimes
        val loginResultBean: SDKLoginResultBean? = loginResultBean
        Log.d("SDKTelriBex", "sdkCheckOnlineTimeRequest onRequestSuccess")
        var onlineMinute = result.onlineMinute
        if (onlineMinute == null) {
            // Missing minutes count as zero, so the saved time is reset rather than left as it
            // was.
            onlineMinute = 0
        }
        SDKTelriBexManager.onlineTime = onlineMinute
        val onlineTime: Int = SDKTelriBexManager.onlineTime
        val shp =
            activity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
        val editor = shp.edit()
        editor.putInt(
            "KEY_SDK_ONLINE_TIME", onlineTime
        )
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit()
        val open = result.open
        if (open != null && open == -1) {
            Log.d("SDKTelriBex", "sdkCheckOnlineTimeRequest cpSDK is closed")
        } else if (open != null && open == 1) {
            // checkOnlineTimes only decides which of the two description strings is recorded; both
            // paths then initialise the cloud SDK with the same arguments.
            if (checkOnlineTimes) {
                SDKTelriBexManager.setSdkIconShowReportDesc("满足在线时长显示")
            } else {
                SDKTelriBexManager.setSdkIconShowReportDesc("特殊时间段显示")
            }
            SDKTelriBexManager.initCloudSDK(activity, loginResultBean)
        } else if (open != null && open == 0) {
            // A missing threshold becomes 0 before the timer starts.
            SDKTelriBexManager.showIconNeedMinute = result.showIconNeedMinute ?: 0
            Log.d(
                "SDKTelriBex",
                "sdkCheckOnlineTimeRequest showIconNeedMinute= ${SDKTelriBexManager.showIconNeedMinute}"
            )
            SDKTelriBexManager.startOnlineTimeTimer(activity, loginResultBean)
        } else {
            Log.d(
                "SDKTelriBex",
                "sdkCheckOnlineTimeRequest cpSDK open= ${result.open}"
            )
        }
    }
}
