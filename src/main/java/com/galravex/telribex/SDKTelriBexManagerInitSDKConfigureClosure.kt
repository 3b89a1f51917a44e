/*
 * Handles the statistics configure init. On failure, it calls initSDKConfigure again while
 * sdkInitCount stays below 3. On success, it sends any init report parked by the init request
 * callback and replays the queued events in unReportMap.
 */
package com.galravex.telribex

import android.app.Activity
import android.util.Log
import com.galravex.statistics.listener.IInitCallback

class SDKTelriBexManagerInitSDKConfigureClosure(private val gameActivity: Activity) : IInitCallback {
    override fun initError(code: Int, message: String) {
        Log.d(
            "SDKTelriBex",
            "SDKTelriBexManager initSDKConfigure initError"
        )
        SDKTelriBexManager.SDKConfigure_inited = false
        // Each failure with the count below 3 increments the counter before retrying, so the
        // counter caps the number of retries.
        if (SDKTelriBexManager.sdkInitCount < 3) {
            SDKTelriBexManager.sdkInitCount += 1
            SDKTelriBexManager.initSDKConfigure(gameActivity)
        } else {
            Log.d(
                "SDKTelriBex",
                "SDKTelriBexManager SDKConfigure initError 3"
            )
        }
    }

    override fun initSuccess() {
        Log.d(
            "SDKTelriBex",
            "SDKTelriBexManager initSDKConfigure initSuccess"
        )
        SDKTelriBexManager.SDKConfigure_inited = true
        if (SDKTelriBexManager.needLoginReport == true) {
            SDKTelriBexManager.initSDKReport(
                SDKTelriBexManager.initResult,
                SDKTelriBexManager.initMsg
            )
            // The flag is cleared so the parked result is reported only once.
            SDKTelriBexManager.needLoginReport = false
        }
        if (!SDKTelriBexManager.unReportMap.isEmpty()) {
            for ((k, v) in SDKTelriBexManager.unReportMap) {
                SDKTelriBexManager.eventDataReport(k, v)
            }
            // Clearing after the loop stops the same events from being sent again on a later
            // success.
            SDKTelriBexManager.unReportMap.clear()
        }
    }
}
