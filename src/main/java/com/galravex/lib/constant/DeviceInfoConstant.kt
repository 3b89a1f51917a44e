package com.galravex.lib.constant

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.oaid.OAIDConstants

/**
 * 设备信息
 */
object DeviceInfoConstant {

    /** 网络类型：wifi、mobile、none */
    var NETWORK_TYPE = ""

    var ANDROID_ID = ""

    /** 设备唯一标识：oaid，其次imei，其次android_id */
    var ID = ""

    /** 设备型号与系统版本 */
    @JvmStatic
    fun getDeviceInfo(): String = "${Build.BRAND} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"

    @SuppressLint("HardwareIds")
    fun initDeviceInfo(context: Context) {
        ANDROID_ID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
        NETWORK_TYPE = when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            else -> "other"
        }
        getDeviceId(context)
    }

    fun getDeviceId(context: Context): String {
        if (ANDROID_ID.isEmpty()) {
            ANDROID_ID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }
        ID = OAIDConstants.OAID.ifEmpty { HttpConstant.IMEI.ifEmpty { ANDROID_ID } }
        return ID
    }
}
