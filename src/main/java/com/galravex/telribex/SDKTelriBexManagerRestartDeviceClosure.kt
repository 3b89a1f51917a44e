/*
 * Click handler for the restart-device dialog: it records the console button report and then asks
 * the manager to restart the device for userPhoneId.
 */
package com.galravex.telribex

import com.galravex.telribex.view.RestartDeviceDialogHolder

class SDKTelriBexManagerRestartDeviceClosure(private val userPhoneId: String) :
    RestartDeviceDialogHolder.DialogHolderClickCallback {
    override fun onHandleClick() {
        SDKTelriBexManager.telriBexConsoleBtnReport("重启设备")
        SDKTelriBexManager.restartDevice(userPhoneId)
    }
}
