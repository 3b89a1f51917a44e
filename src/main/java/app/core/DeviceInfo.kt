/*
 * Collects device and channel details in companion fields and serializes them to a JSON string.
 * buildJson fills model, OS version, language and network type from the system only when they are
 * empty, and caches them in those fields, so later calls reuse the first values. The ID and
 * channel fields are sent as callers set them.
 */
package app.core

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class DeviceInfo {

    companion object {
        /**
         * 设备model
         */
        @JvmStatic
        var model = ""

        /**
         * 设备ID
         */
        @JvmStatic
        var deviceId = ""

        @JvmStatic
        var sequence: Int? = 0

        /**
         * Copies the value of sequence once, at class init (0); later changes to sequence do not
         * carry over.
         */
        @JvmStatic
        var sessionCount: Int? = sequence

        @JvmStatic
        var appVersion = ""

        /**
         * 操作系统版本
         */
        @JvmStatic
        var osVersion = ""

        @JvmStatic
        var netType = ""
        @JvmStatic
        var language = ""

        @JvmStatic
        val instance = DeviceInfo()

        /**
         * 安卓厂商
         */
        @JvmStatic
        var manufacturer = ""

        @JvmStatic
        var imei = ""

        @JvmStatic
        var channel = ""

        /**
         * 渠道id
         */
        @JvmStatic
        var channelId = ""

        @JvmStatic
        var customerSdkChannel = ""

    }

    /**
     * Reads only DeviceInfo's own osVersion, netType and language, not the same-named fields in
     * AppContext; activity is used only while netType is empty.
     */
    @Throws(JSONException::class)
    fun buildJson(activity: Activity): String {
        val json = JSONObject()

        if (TextUtils.isEmpty(DeviceInfo.model)) {
            // E.g. BRAND "Acme" and MODEL "X1" give "Acme:X1".
            DeviceInfo.model = android.os.Build.BRAND + ":" + android.os.Build.MODEL
        }
        json.put("model", DeviceInfo.model)
        json.put("id", DeviceInfo.deviceId)
        json.put(
            "channel",
            DeviceInfo.channel
        )
        if (TextUtils.isEmpty(DeviceInfo.osVersion)) {
            DeviceInfo.osVersion = Build.VERSION.RELEASE
        }
        json.put("os", DeviceInfo.osVersion)
        if (TextUtils.isEmpty(DeviceInfo.language)) {
            DeviceInfo.language = Locale.getDefault().language
        }
        json.put("lang", DeviceInfo.language)

        if (TextUtils.isEmpty(DeviceInfo.netType)) {
            DeviceInfo.netType = DeviceUtils.getNetType(activity)
        }
        json.put("net_type", DeviceInfo.netType)
        json.put(
            "channel_ID",
            DeviceInfo.channelId
        )

        json.put("customerSdkChannel", DeviceInfo.customerSdkChannel)
        return json.toString()
    }

}
