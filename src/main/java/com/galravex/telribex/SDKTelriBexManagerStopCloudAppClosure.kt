/*
 * Confirm handler for the stop dialog: it stops the cloud app through CloudSdk for the given
 * context and then records the return-to-game console button report.
 */
package com.galravex.telribex

import android.content.Context
import com.sq.sdk.cloudgame.CloudSdk
import com.galravex.telribex.view.StopTelriBexDialogHolder

class SDKTelriBexManagerStopCloudAppClosure(private val context: Context) :
    StopTelriBexDialogHolder.DialogHolderClickCallback {
    override fun onHandleClick() {
        CloudSdk.getInstance().stop(context)
        SDKTelriBexManager.telriBexConsoleBtnReport("返回游戏确定")
    }
}
