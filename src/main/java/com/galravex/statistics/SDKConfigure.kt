/*
 * Sets up the SDK in two stages and routes activity lifecycle calls to the feature modules it
 * creates. preInit stores the application context, reads the bundled sdk_info.txt JSON into
 * HttpConstant globals, registers a process lifecycle observer and pre-initializes the third-party
 * and APM services. init checks the app id, key and channel, records the parameters and callback
 * per app id, starts the OAID lookup and queues two main-thread messages: authentication after 600
 * ms and an OAID fallback after 3000 ms. Given the server's appraisal data, initOtherModule starts
 * the login, pay and third-party modules whose switches are on, and initializes APM on every call.
 */
package com.galravex.statistics

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.ApmModuleInterface
import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.lib.authentication.PayModuleInterface
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.authentication.TripartiteModuleInterface
import com.galravex.lib.bean.AccessAppInfo
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.bean.LoginParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.DomainUtil
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.oaid.OaidHelper
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.GMConfigureUtil
import com.galravex.lib.util.TimeUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.bean.SdkAppraisalBean
import com.galravex.statistics.constant.StatisConstant
import com.galravex.statistics.listener.IInitCallback
import com.galravex.statistics.listener.InitError
import com.galravex.statistics.listener.ProcessLifecycleObserver
import com.galravex.statistics.request.SDKAppraisalRequest
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * A single process-wide instance, so the service references, the OAID flag and the callback map
 * are shared by every app id passed to init.
 */
object SDKConfigure {

    private const val TAG = "SDKConfigure"

    /**游戏基础信息文件名称*/
    private const val SDK_INFO_FILENAME = "sdk_info.txt"

    /**
     * handler 鉴权请求
     */
    private const val HANDLER_MSG_RULE = 0

    /**
     * handler oaid 超时，自取oaid
     */
    private const val HANDLER_MSG_OAID_NOT_BACK = 1

    /**系统时间错误*/
    private const val SYSTEM_DATE_ERROR = "您的设备系统时间异常，请更正后重新进入游戏！"

    /**oaid 是否处理结束*/
    var mOAIDCallBackDone: Boolean = false

    /**登录服务*/
    private var loginService: LoginModuleInterface? = null

    /**支付服务*/
    private var payService: PayModuleInterface? = null

    /**第三方服务*/
    private var tripartiteService: TripartiteModuleInterface? = null

    /**apm服务*/
    private var apmService: ApmModuleInterface? = null

    /**初始化回调 map*/
    private var mInitCallbackMap: MutableMap<String, IInitCallback>? = null

    /**
     * Bound to the main looper, so authentication and the OAID fallback both run on the main
     * thread whatever thread init was called from.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Both message kinds queued by init carry the app id string as obj, which this cast
            // relies on.
            val appId = msg.obj as String
            when (msg.what) {
                HANDLER_MSG_RULE -> {
                    // The device id is computed again just before the request, 600 ms after init,
                    // by which time the OAID callback may already have filled in more device data.
                    DeviceInfoConstant.getDeviceId(SDKContextHolder.getContext())
                    authentication(appId)
                }
                HANDLER_MSG_OAID_NOT_BACK -> {
                    // Example: if the OAID callback fires at 1200 ms, the flag is true when this
                    // 3000 ms message arrives, so the self-lookup is skipped.
                    if (mOAIDCallBackDone) {
                        return
                    }
                    Log.i("OaidHelper", "msa sdk长时间未回调或异常")
                    OaidHelper.getInstance().getSelfOaid()
                }
                else -> {
                }
            }

        }
    }

    /**
     * Stores the application context first, then loads the asset configuration before domain
     * setup, lifecycle registration, OAID library loading and the third-party and APM pre-init
     * hooks.
     */
    @JvmStatic
    fun preInit(application: Application) {
        val applicationContext = application.applicationContext
        SDKContextHolder.setApplicationContext(applicationContext)
        HttpRequestHelper.init()
        // The Boolean result is not checked here, so a missing or incomplete sdk_info.txt does not
        // stop the remaining setup steps.
        initConfigureInfo(applicationContext)
        //设置域名
        DomainUtil.domainConfig()
        // 配置生命周期监听
        applicationOnCreate()
        // 加载OAID库
        OaidHelper.getInstance().loadLibrary()
        // 第三方模块预初始化
        tripartiteService = SDKServiceUtil.getTripartiteService()
        tripartiteService?.tripartitePreLInit(applicationContext)
        // APM模块预初始化
        apmService = SDKServiceUtil.getApmService()
        apmService?.apmModulePreInit()
    }

    /**
     * Passing a callback positionally resolves to this overload and sets isMain to true, while a
     * call with only the four strings resolves to the longer overload with isMain false.
     */
    @JvmStatic
    fun init(
        context: Context,
        appId: String,
        appKey: String,
        channel: String,
        callback: IInitCallback?
    ) {
        init(context, appId, appKey, channel, true, callback)
    }

    @JvmStatic
    fun init(
        context: Context,
        appId: String,
        appKey: String,
        channel: String,
        isMain: Boolean = false,
        callback: IInitCallback? = null
    ) {
        // Arguments are checked in the order app id, key, channel; the first blank one is logged
        // and reported through the callback, and nothing else is stored.
        try {
            Log.i(TAG, "初始化开始,$appId")
            GMLogUtils.checkLogFile()
            GMLogUtils.writeLog("init,$appId")
            if (appId.isBlank()) {
                Log.e(TAG, "初始化失败，app_id为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_APP_ID.code}")
                callback?.initError(InitError.ARG_ERROR_APP_ID.code, InitError.ARG_ERROR_APP_ID.msg)
                return
            }
            if (appKey.isBlank()) {
                Log.e(TAG, "初始化失败，app_key为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_APP_KEY.code}")
                callback?.initError(
                    InitError.ARG_ERROR_APP_KEY.code,
                    InitError.ARG_ERROR_APP_KEY.msg
                )
                return
            }
            if (channel.isBlank()) {
                Log.e(TAG, "初始化失败，channel为空")
                GMLogUtils.writeLog("init fail,${InitError.ARG_ERROR_CHANNEL.code}")
                callback?.initError(
                    InitError.ARG_ERROR_CHANNEL.code,
                    InitError.ARG_ERROR_CHANNEL.msg
                )
                return
            }
            // Registered before the parameters, so the callback is already available by app id
            // when the delayed authentication runs.
            putInitCallback(appId, callback)
            val parameter =
                InitParameter(appId, appKey, channel, isMain = isMain)
            // 将初始化数据保存到集合中
            GMSDKUtil.putInitParameter(appId, parameter)
            GMSDKUtil.getDefaultInitParams()
            // 保存context
            SDKContextHolder.setSDKContext(context)
            // 保存设备信息
            DeviceInfoConstant.initDeviceInfo(context)
            // The lambda may run on another thread, so the StatisConstant updates are posted to
            // the main handler rather than called directly.
            OaidHelper.getInstance().getOaid {
                mOAIDCallBackDone = true
                Log.i("OaidHelper", "OAIDCallback,oaid=$it")
                GMLogUtils.writeLog("OAIDCallback,$it")
                DeviceInfoConstant.getDeviceId(context)
                // 投递到主线程
                mHandler.post {
                    StatisConstant.setDeviceStartOAID()
                    StatisConstant.oaidError()
                }
            }

            // Both messages are queued unconditionally; the 600 ms authentication does not wait
            // for the OAID result, and the 3000 ms message only acts if no OAID answer came.
            var msg = Message.obtain(mHandler, HANDLER_MSG_RULE, appId)
            mHandler.sendMessageDelayed(msg, 600)
            msg = Message.obtain(mHandler, HANDLER_MSG_OAID_NOT_BACK, appId)
            mHandler.sendMessageDelayed(msg, 3000)
        } catch (e: Exception) {
            e.printStackTrace()
            GMSDKUtil.removeInitParameter(appId)
            Log.i(TAG, "初始化失败,发生异常,$appId")
            GMLogUtils.writeLog("init fail,${appId},${InitError.EXCEPTION.code},${e.message}")
            callback?.initError(InitError.EXCEPTION.code, InitError.EXCEPTION.msg)
        }
    }

    /**
     * Overwrites the app id, signing key, channel and sdk sign globals that initConfigureInfo
     * filled from the asset file, so later requests use the login parameters instead.
     */
    @JvmStatic
    fun resetLoginParameters(loginParameter: LoginParameter) {
        HttpConstant.SDK_APPID = loginParameter.appId
        HttpConstant.SDK_SHA1Key = loginParameter.signKey
        HttpConstant.SDK_CHANNEL_ID = loginParameter.channel
        HttpConstant.SDK_PARAMS_SIGN = loginParameter.sdkSign
        Log.i(
            TAG,
            "resetLoginParameters,appId:${HttpConstant.SDK_APPID},channelId:${HttpConstant.SDK_CHANNEL_ID}"
        )
    }

    /**
     * 游戏鉴权
     */
    private fun authentication(appId: String) {
        // The JSON body holds only the app id; the response is handled by an
        // SDKAuthenticationCallBack built for the same app id.
        val map = LinkedHashMap<String, Any>()
        map["appid"] = appId
        val request = SDKAppraisalRequest()
        request.setCallBack(SDKAuthenticationCallBack(appId))
        request.sendPostJsonRequest(map)
    }

    /**
     * 鉴权完成后,初始化功能模块
     */
    internal fun initOtherModule(data: SdkAppraisalBean) {
        val statistical = data.statistical //统计模块开关，0：关闭  1：开启
        val login = data.login //登录模块开关，0：关闭 1：开启
        val pay = data.pay //支付模块开关，0：关闭 1：开启
        val tripartite = data.tripartite //第三方统计模块开关，0：关闭  1：开启
        val tempTracker = data.tracker
        val tempNetSampleRate = data.netSampleRate
        val tempVipLevel = data.vip_level
        val tempCrash = data.crash
        // 统计模块未初始化时进行初始化
        if (!SDKConstant.IS_INIT_STATISTICS) {
            StatisConstant.init()
        }
        // 判断登录模块是否开启
        if (login == 1 && !SDKConstant.IS_INIT_LOGIN) {
            loginService = SDKServiceUtil.getLoginService()
            loginService?.loginModuleInit(SDKContextHolder.getContext(), login)
        }
        // 判断支付模块是否开启
        if (pay == 1 && !SDKConstant.IS_INIT_PAY) {
            payService = SDKServiceUtil.getPayService()
            payService?.payModuleInit(SDKContextHolder.getContext(), pay)
        }
        // 判断第三方统计模块是否开启
        if (tripartite == 1 && !SDKConstant.IS_INIT_TRIPARTITE) {
            tripartiteService = SDKServiceUtil.getTripartiteService()
            tripartiteService?.tripartiteModuleInit(SDKContextHolder.getContext(), tripartite)
        }
        // APM has no switch or initialized guard here and is initialized on every call with the
        // tracker, sampling and crash settings from the response.
        apmService = SDKServiceUtil.getApmService()
        apmService?.apmModuleInit(
            SDKContextHolder.getContext(),
            tempTracker,
            tempNetSampleRate,
            tempCrash
        )
    }

    /**
     * 初始化配置信息
     */
    private fun initConfigureInfo(context: Context): Boolean {
        // The package name is set before the empty-file check, so it is filled even when this
        // method returns false.
        HttpConstant.SDK_PACK_NAME = GMAppUtil.getAppName(context)
        val sdkJson = GMConfigureUtil.getAssetsString(context, SDK_INFO_FILENAME)
        if (sdkJson.isNullOrEmpty()) {
            return false
        }
        // org.json throws JSONException on malformed text, which is not caught here and propagates
        // out of preInit.
        val jsonObject = JSONObject(sdkJson)
        HttpConstant.SDK_CHANNEL_ID = GMConfigureUtil.isSdkInfo(jsonObject, "channel")
        HttpConstant.SDK_APPID = GMConfigureUtil.isSdkInfo(jsonObject, "app_id")
        HttpConstant.SDK_SHA1Key = GMConfigureUtil.isSdkInfo(jsonObject, "sign_key")
        HttpConstant.SDK_PROMOTE_ID = GMConfigureUtil.isSdkInfo(jsonObject, "promote_id")
        HttpConstant.SDK_GAME_ID = GMConfigureUtil.isSdkInfo(jsonObject, "game_id")
        HttpConstant.SDK_JL_KEY = GMConfigureUtil.isSdkInfo(jsonObject, "jl_appkey")
        HttpConstant.SDK_JL_CHANNEL = GMConfigureUtil.isSdkInfo(jsonObject, "jl_channel")

        HttpConstant.SDK_GDT_ID = GMConfigureUtil.isSdkInfo(jsonObject, "gdt_userActionSetId")
        HttpConstant.SDK_GDT_KEY = GMConfigureUtil.isSdkInfo(jsonObject, "gdt_appSecretKey")

        HttpConstant.SDK_KS_KEY = GMConfigureUtil.isSdkInfo(jsonObject,"ks_appId")
        HttpConstant.SDK_KS_NAME = GMConfigureUtil.isSdkInfo(jsonObject,"ks_appName")
        HttpConstant.SDK_KS_CHANNEL = GMConfigureUtil.isSdkInfo(jsonObject,"ks_appChannel")

        HttpConstant.SDK_UM_KEY = GMConfigureUtil.isSdkInfo(jsonObject, "umeng_appkey")
        HttpConstant.SDK_UM_CHANNEL = GMConfigureUtil.isSdkInfo(jsonObject, "umeng_channel")
        HttpConstant.SDK_RY_KEY = GMConfigureUtil.isSdkInfo(jsonObject, "ry_appkey")
        HttpConstant.SDK_RY_CHANNEL = GMConfigureUtil.isSdkInfo(jsonObject, "ry_appname")
        HttpConstant.SDK_TRIPARTITE = GMConfigureUtil.isSdkInfo(jsonObject, "tripartite_channel")
        HttpConstant.SDK_TRIPARTITE_MODEL =
            GMConfigureUtil.isSdkInfo(jsonObject, "callback_method")
        //隐私协议截止时间
        HttpConstant.SDK_AGREEMENT_TIME = GMConfigureUtil.isSdkInfo(jsonObject, "agreement_time")
        //用户协议/免密协议/儿童隐私保护政策 过期时间开关
        val isPrivacy =
            HttpConstant.SDK_AGREEMENT_TIME.isNullOrEmpty() ||
                    !(HttpConstant.SDK_AGREEMENT_TIME.isNullOrEmpty() || TimeUtils.comparisonDate(
                        HttpConstant.SDK_AGREEMENT_TIME!!
                    ))
        if (isPrivacy) {
            HttpConstant.SDK_USER_PRIVACY = GMConfigureUtil.isSdkInfo(jsonObject, "user_privacy")
            HttpConstant.SDK_RESIGN_PRIVACY = GMConfigureUtil.isSdkInfo(
                jsonObject,
                "user_resign_privacy"
            )
            HttpConstant.SDK_CHILDREN_PRIVACY = GMConfigureUtil.isSdkInfo(
                jsonObject,
                "children_privacy"
            )
            HttpConstant.SDK_SHARE_LIST = GMConfigureUtil.isSdkInfo(
                jsonObject,
                "third_list_privacy"
            )
        }
        HttpConstant.SDK_READ_IMEI = GMConfigureUtil.isSdkInfo(jsonObject, "read_IMEI")
        HttpConstant.SDK_PARAMS_SIGN = GMConfigureUtil.isSdkInfo(jsonObject, "sdksign")
        HttpConstant.SDK_DOMAIN = GMConfigureUtil.isSdkInfo(jsonObject, "corporation")
        // Returns false when the app id or sign key is empty, after all the other fields have
        // already been written.
        if (HttpConstant.SDK_APPID.isNullOrEmpty() || HttpConstant.SDK_SHA1Key.isNullOrEmpty()) {
            Log.e(TAG, "APPID或者APPKEY为空")
            return false
        }
        return true
    }

    /**
     * 设置系统生命周期回调
     */
    private fun applicationOnCreate() {
        // The observer is attached to the whole process, so foreground and background switches are
        // reported once for the app rather than per activity.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val processLifecycleObserver = ProcessLifecycleObserver()
        // The first lambda does nothing; the second reports foreground and sets isForeground true,
        // the third reports background and sets it false.
        processLifecycleObserver.inject({
        }, {
            StatisConstant.onReception()
            GMAppUtil.isForeground = true
        }, {
            StatisConstant.onBackstage()
            GMAppUtil.isForeground = false
        })
        lifecycle.addObserver(processLifecycleObserver)
    }

    /**
     * Null callbacks are ignored, and a second call with the same app id replaces the earlier
     * callback.
     */
    private fun putInitCallback(appId: String, initCallback: IInitCallback?) {
        if (initCallback == null) return
        if (mInitCallbackMap == null) {
            mInitCallbackMap = LinkedHashMap()
        }
        mInitCallbackMap!![appId] = initCallback

    }

    /**
     * Returns null both when no callback was registered for the app id and when the map was never
     * created.
     */
    internal fun getInitCallback(appId: String): IInitCallback? {
        return mInitCallbackMap?.get(appId)
    }

    /**
     * 生命周期相关
     */
    @JvmStatic
    fun onResume(activity: Activity) {
        // The login service is only assigned in initOtherModule, so before authentication succeeds
        // this call reaches the third-party service alone, if preInit set it.
        loginService?.onResume(activity)
        tripartiteService?.onResume(activity)
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        // Unlike onResume, the login service's onPause takes no activity.
        loginService?.onPause()
        tripartiteService?.onPause(activity)
    }


    /* 基础调试设置方法 --- 开始*/
    /**
     * 设置是否开启debug模式
     */
    @JvmStatic
    fun openLog(isLog: Boolean) {
        SDKConstant.IS_LOG = isLog
    }

    /**
     * 设置启动日志使用的模式
     */
    @JvmStatic
    fun setLaunchLogModel(launchLogModel: Boolean) {
        HttpConstant.LAUNCH_MODEL = launchLogModel
    }

    /**
     * 设置 User-Agent
     */
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun setUserAgent(ua: String) {
        // The agent string is URL-encoded in UTF-8 before storing, so "Mozilla/5.0 (X)" becomes
        // "Mozilla%2F5.0+%28X%29", with the space turned into a plus sign.
        SDKConstant.USER_AGENT = run {
            URLEncoder.encode(ua, StandardCharsets.UTF_8.name())
        }
    }

    @JvmStatic
    fun setAccessAppInfo(accessAppInfo: AccessAppInfo) {
        // Stored in a shared SDKConstant field, replacing any earlier value.
        SDKConstant.accessAppInfo = accessAppInfo
    }

    /* 基础调试设置方法 --- 结束*/

    @JvmStatic
    fun getSDKVersionName(): String {
        // A fixed string in code, not read from build configuration or the asset file.
        return "1.3.9.1"
    }
}
