/*
 * Keeps the SDK's shared setup state: one InitParameter per appId, a default appId read from the
 * app's string resources, and the User-Agent header sent by HttpRequestHelper.
 * getDefaultInitParams and setUserAgent both read from SDKContextHolder, so its application
 * context must be set before either is called. getDefaultInitParams writes its entry through
 * putInitParameter and then fills SDKConstant.DEFAULT_APP_ID.
 */
package com.galravex.lib

import android.webkit.WebSettings
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object GMSDKUtil {
    private const val TAG = "GMSDKUtil"

    /**
     * USE_SECURITY_MODULE
     * 是否使用 security 模块
     * */
    var USE_SECURITY_MODULE = true

    /**
     * Stays null until the first putInitParameter call. The LinkedHashMap keeps insertion order,
     * and putting the same appId again replaces the earlier entry.
     */
    var initParameterMap: MutableMap<String, InitParameter>? = null

    var inited = false


    fun getSDKVersionCode(): Int {
        return 20250605
    }

    fun getSDKVersionName(): String {
        return "1.3.9.1"
    }

    @JvmStatic
    fun putInitParameter(appId: String, initParameter: InitParameter) {
        // Creates the map lazily on first use, so the later !! cannot fail.
        initParameterMap ?: run {
            initParameterMap = LinkedHashMap()
        }

        initParameterMap!!.put(appId, initParameter)
    }

    @JvmStatic
    fun getInitParameter(appId: String?): InitParameter? {
        // Returns null when appId is null, when nothing has been stored yet, or when appId has no
        // entry.
        appId ?: return null
        initParameterMap ?: return null

        return initParameterMap!!.get(appId)
    }


    @JvmStatic
    fun removeInitParameter(appId: String?) {
        appId ?: return
        initParameterMap ?: return

        initParameterMap?.remove(appId)
    }

    @JvmStatic
    fun getDefaultInitParams() {
        //如果已经有了 则 不做处理
        if (SDKConstant.DEFAULT_APP_ID.isNotBlank()) {
            return
        }

        // Any exception, such as a missing resource or an unset context, leaves both the map and
        // DEFAULT_APP_ID untouched.
        try {
            val context = SDKContextHolder.getApplicationContext()
            val appId = context.getString(
                ProxyUtils.getString(
                    context,
                    "app_id"
                )
            )
            val appKey = context.getString(
                ProxyUtils.getString(
                    context,
                    "app_key"
                )
            )
            val channel =
                context.getString(ProxyUtils.getString(context, "channel_id"))
            //避免发生覆盖
            val parameter = getInitParameter(appId)

            // appKey and channel always come from resources, while the flags and durationPeriod
            // carry over from an earlier entry for the same appId. A new appId starts with false
            // flags and a period of 0.
            val params = InitParameter(
                appId,
                appKey,
                channel,
                parameter?.isAuthSuc ?: false,
                parameter?.isReportDeviceLogin ?: false,
                parameter?.isMain ?: false,
                parameter?.durationPeriod ?: 0
            )
            putInitParameter(appId, params)


            //默认需要使用的appId
            SDKConstant.DEFAULT_APP_ID = appId
        } catch (e: Exception) {
        }
    }

    fun setUserAgent() {
        val accessAppInfo = SDKConstant.accessAppInfo

        // On the box platform the stored SDKConstant.USER_AGENT is sent as it is, with nothing
        // rebuilt.
        if (accessAppInfo?.is996Box() == true) {
            HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
            return
        }

        val context = SDKContextHolder.getApplicationContext()
        val userAgent = WebSettings.getDefaultUserAgent(context)
        val addInfo = "sdk/" + getSDKVersionName()
            .toString() + " " + "app/" + GMAppVersionUtils.getVersionName(context) + " " + "net/" + DeviceInfoConstant.NETWORK_TYPE
        // The whole string is URL-encoded as UTF-8, so each space becomes '+' and each '/' becomes
        // %2F.
        SDKConstant.USER_AGENT =
            URLEncoder.encode("$userAgent $addInfo", StandardCharsets.UTF_8.name())
        HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
    }

}
