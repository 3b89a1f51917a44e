package com.galravex.telribex

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.image.loader.ImageLoader
import app.sdk.helper.AppConfig
import app.sdk.request.GameDataCollectRequest
import app.sdk.request.OnlineTimeCheckForPeriodRequest
import app.sdk.request.OnlineTimeCheckRequest
import app.sdk.request.SdkLoginRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.statistics.SDKConfigure
import com.galravex.statistics.constant.StatisConstant
import com.galravex.telribex.bean.SDKLoginResultBean
import com.galravex.telribex.callback.SendDataToSDKCallback
import com.galravex.telribex.callback.TelriBexInitCallback
import com.galravex.telribex.view.PortraitFullPop
import com.galravex.telribex.view.RestartDeviceDialogHolder
import com.galravex.telribex.view.StopTelriBexDialogHolder
import com.galravex.telribex.view.TelriBexFloatPopup
import com.galravex.telribex.R
import com.sq.sdk.cloudgame.BusinessInfo
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.FloatUIConfig
import com.sq.sdk.cloudgame.ICloudSdkListener
import com.sq.sdk.cloudgame.SPlatform
import com.sq.sdk.cloudgame.SdkConfig
import com.sq.sdk.cloudgame.StartConfig
import org.json.JSONObject

/**
 * 云手机SDK入口：初始化登录、在线时长判断、云游戏SDK初始化与悬浮球、H5面板及数据上报
 */
object SDKTelriBexManager {
    private const val TAG = "SDKTelriBex"
    private const val SP_NAME = "xqhy_cp_SDK"
    private const val KEY_SDK_ONLINE_TIME = "KEY_SDK_ONLINE_TIME"
    private const val ONE_MINUTE = 60 * 1000L
    private const val BUILD_TYPE = "release"

    var initSuccess = false
    var SDKConfigure_inited: Boolean? = null
    var needLoginReport: Boolean? = null
    var initResult = ""
    var initMsg = ""
    var sdkInitCount = 0

    /** 统计SDK初始化完成前的事件，初始化成功后补报 */
    val unReportMap: MutableMap<String, String> = LinkedHashMap()

    /** 在线时长（分钟） */
    var onlineTime = 0

    /** 达到多少分钟后显示悬浮球 */
    var showIconNeedMinute = 0
    var telriBexInitCallback: TelriBexInitCallback? = null
    var sdkIconShowReportDesc = ""
        private set

    /** 最近一次交给云游戏SDK的初始化配置 */
    var cloudSdkConfig: SdkConfig? = null

    /** 云游戏SDK的业务信息（域名等）；为空时用云游戏SDK内置的 */
    var cloudBusinessInfo: BusinessInfo? = null
    private var dataReportUserId: String? = null
    private var mPortraitFullPop: PortraitFullPop? = null
    private val timerHandler = Handler(Looper.getMainLooper())
    private var onlineTimeTimer: Runnable? = null

    /**
     * 初始化：在游戏SDK（SDKConfigure）之后调用
     * @param channelType 渠道类型，1 时正式环境也提示错误
     */
    @JvmStatic
    fun init(
        gameActivity: Activity,
        appId: String,
        appKey: String,
        gameId: String,
        channelType: Int,
        callback: TelriBexInitCallback?
    ) {
        telriBexInitCallback = callback
        AppConfig.appId = appId
        AppConfig.appKey = appKey
        AppConfig.gameId = gameId
        AppConfig.signKey = appKey
        AppConfig.currentActivity = gameActivity
        AppConfig.activity = gameActivity
        AppConfig.context = gameActivity.applicationContext
        sdkInitCount = 0
        initSDKConfigure(gameActivity)
        val params = HashMap<String, Any>()
        params["appId"] = appId
        params["gameId"] = gameId
        params["channelType"] = channelType
        params["packageName"] = gameActivity.packageName
        val request = SdkLoginRequest()
        request.setCallBack(SDKTelriBexManagerInitCallbackClosure(gameActivity, channelType, callback))
        request.sendPostJsonRequest(params)
    }

    /** 初始化统计SDK，失败时由回调重试 */
    fun initSDKConfigure(gameActivity: Activity) {
        SDKConfigure.init(
            gameActivity, AppConfig.appId, AppConfig.appKey, HttpConstant.SDK_CHANNEL_ID ?: "", false,
            SDKTelriBexManagerInitSDKConfigureClosure(gameActivity)
        )
    }

    fun initSDKReport(result: String, msg: String?) {
        val properties = HashMap<String, String>()
        properties["init_result"] = result
        properties["init_msg"] = getUnknownStr(msg)
        properties["source_platform"] = "telriBexSDK"
        eventDataReport("c_sdk_init", properties)
    }

    /** 查询在线时长：有特殊显示时间段时按时间段查询 */
    fun checkSDKOnlineTime(gameActivity: Activity, loginResultBean: SDKLoginResultBean?) {
        val checkOnlineTimes = TextUtils.isEmpty(loginResultBean?.timeSlotToShow)
        val request = if (checkOnlineTimes) OnlineTimeCheckRequest() else OnlineTimeCheckForPeriodRequest()
        request.setCallBack(
            SDKTelriBexManagerCheckSDKOnlineTimeClosure(gameActivity, checkOnlineTimes, loginResultBean)
        )
        val params = HashMap<String, Any>()
        params["uid"] = getUnknownStr(loginResultBean?.uid)
        params["onlineMinute"] = gameActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_SDK_ONLINE_TIME, 0)
        if (!checkOnlineTimes) {
            params["timeSlotToShow"] = loginResultBean!!.timeSlotToShow
        }
        request.sendPostJsonRequest(params)
    }

    /** 每分钟累计在线时长，达到 showIconNeedMinute 后重新查询 */
    fun startOnlineTimeTimer(gameActivity: Activity, loginResultBean: SDKLoginResultBean?) {
        onlineTimeTimer?.let { timerHandler.removeCallbacks(it) }
        val timer = object : Runnable {
            override fun run() {
                onlineTime += 1
                gameActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_SDK_ONLINE_TIME, onlineTime).commit()
                if (onlineTime >= showIconNeedMinute) {
                    onlineTimeTimer = null
                    checkSDKOnlineTime(gameActivity, loginResultBean)
                } else {
                    timerHandler.postDelayed(this, ONE_MINUTE)
                }
            }
        }
        onlineTimeTimer = timer
        timerHandler.postDelayed(timer, ONE_MINUTE)
    }

    /** 初始化云游戏SDK，成功(200)后显示悬浮球 */
    fun initCloudSDK(gameActivity: Activity, loginResultBean: SDKLoginResultBean?) {
        if (loginResultBean == null) return
        val env = if (isProductionEnvironment()) SdkConfig.CloudEnv.YYX else SdkConfig.CloudEnv.NEWTEST
        cloudSdkConfig = SdkConfig.Builder(env)
            .setBusinessChannelCode(SDKTelriBexManagerBusinessChannelCodeClosure())
            .setSdkInitListener(SDKTelriBexManagerInitCloudSDKClosure(loginResultBean, gameActivity))
            .setBusinessInfo(cloudBusinessInfo)
            .create()
        CloudSdk.getInstance().init(gameActivity, cloudSdkConfig)
    }

    /** 云游戏SDK消息：支付信息交给游戏 */
    fun onHandleMessage(code: Int, msg: String?) {
        Log.d(TAG, "onHandleMessage:code=$code,msg=$msg")
        if (!TextUtils.isEmpty(msg)) {
            telriBexInitCallback?.payment(msg)
        }
    }

    /** 启动云手机（H5 startTelriBex）：云手机的悬浮球菜单里“重启”“退出”先弹本SDK的确认框 */
    fun checkStartCloudApp(
        userId: String, userPhoneId: String, bindStatus: Int, instanceId: String, deviceName: String,
        deviceId: String, regionId: Long, domainName: String, clientToken: String, clientSecretKey: String
    ) {
        val activity = AppConfig.currentActivity ?: return
        val startConfig = StartConfig.Builder(clientToken, clientSecretKey)
            .setPlatform(SPlatform.PlatformType.CPC)
            .setUserId(userId)
            .setUserPhoneId(userPhoneId)
            .setBindStatus(bindStatus)
            .setInstanceId(instanceId)
            .setDeviceId(deviceId)
            .setRegionId(regionId)
            .setDomainName(domainName)
            .setDeviceNameList(arrayListOf(deviceName))
            .customizeFloatUiConfig(getFloatUIConfig(activity))
            .setListener(object : ICloudSdkListener {
                override fun onMessage(action: Int, data: String?): Boolean {
                    onHandleMessage(action, data)
                    return false
                }

                override fun onMenuClick(context: Context, view: View): Boolean {
                    when (view.id) {
                        R.id.sq_cloudplay_ctrl_panel_btn_reboot -> {
                            val holder = RestartDeviceDialogHolder(context)
                            holder.dialogHolderClickCallback = SDKTelriBexManagerRestartDeviceClosure(userPhoneId)
                            holder.show()
                        }

                        R.id.sq_cloudplay_ctrl_panel_btn_exit -> {
                            val close = SDKTelriBexManagerStopCloudAppClosure(context)
                            if (context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("xqhy_check_state", 0) == 1) {
                                close.onHandleClick()
                            } else {
                                val holder = StopTelriBexDialogHolder(context)
                                holder.dialogHolderClickCallback = close
                                holder.show()
                            }
                        }

                        else -> return false
                    }
                    return true
                }
            })
            .create()
        CloudSdk.getInstance().start(activity, startConfig)
    }

    /** 云手机悬浮球：图标取登录结果的 fireFoxFloatIcon，加载完成后替换默认图标 */
    fun getFloatUIConfig(context: Context): FloatUIConfig {
        val floatUIConfig = FloatUIConfig()
        floatUIConfig.floatUIEventListener = SDKTelriBexManagerFloatUIEventClosure()
        val icon = AppConfig.loginResult?.fireFoxFloatIcon
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.with(context).load(icon).into(SDKTelriBexManagerFloatIconClosure(floatUIConfig))
        }
        return floatUIConfig
    }

    /** 重启设备 */
    fun restartDevice(userPhoneId: String) {
        val params = Bundle()
        params.putString("userPhoneId", userPhoneId)
        CloudSdk.getInstance().reboot(params)
    }

    /** 截图通知：云机截图上传到 H5 给的地址 */
    fun notifyScreenshot(phoneId: String, url: String, clientToken: String, clientSecretKey: String, fireFoxCloudUid: String) {
        val params = Bundle()
        params.putString("userPhoneId", phoneId)
        params.putString("screenshot_callback_url", url)
        params.putString("accessToken", clientToken)
        params.putString("secretKey", clientSecretKey)
        params.putString("userId", fireFoxCloudUid)
        CloudSdk.getInstance().notifyScreenshot(params) { code, msg ->
            Log.d(TAG, "notifyScreenshot($phoneId): $code $msg")
            false
        }
    }

    /** 游戏数据上报 */
    @JvmStatic
    fun sendDataToSDK(jsonStr: String, callback: SendDataToSDKCallback?) {
        val params = HashMap<String, Any>()
        params["uid"] = getUnknownStr(AppConfig.loginResult?.uid)
        params["gameId"] = AppConfig.gameId
        params["data"] = jsonStr
        val request = GameDataCollectRequest()
        request.setCallBack(SDKTelriBexManagerSendDataToSDKClosure(callback))
        request.sendPostJsonRequest(params)
    }

    /** H5 代理的 POST 请求 */
    @JvmStatic
    fun sendPostRequest(baseUrl: String, url: String, params: Map<String, Any>) {
        val request = SDKTelriBexManagerSendPostRequestSdkH5RequestClosure(baseUrl, url)
        request.setCallBack(SDKTelriBexManagerSendPostRequestClosure())
        request.sendPostRequest(HashMap(params))
    }

    fun showUserCustomerWindow() {
        TelriBexFloatPopup.getInstance(AppConfig.currentActivity).showUserCustomerWindow()
    }

    fun showPortraitFullPop(url: String) {
        val activity = AppConfig.currentActivity ?: return
        if (mPortraitFullPop == null) {
            mPortraitFullPop = PortraitFullPop(activity)
        }
        mPortraitFullPop!!.showPopWindow(activity, url)
    }

    fun showUnReadMsgView(num: Int) {
        TelriBexFloatPopup.getInstance(AppConfig.currentActivity).showUnReadMsgView(num)
    }

    fun hideUnReadMsgView() {
        TelriBexFloatPopup.getInstance(AppConfig.currentActivity).hideUnReadMsgView()
    }

    fun onHandleCustomerFullScreenExit() {
        TelriBexFloatPopup.getInstance(AppConfig.currentActivity).onHandleCustomerFullScreenExit()
    }

    /** 用户中心弹窗类型：悬浮球打开的是侧边弹窗（UserTelriBexPop），为 0 */
    fun getUserCenterPopType(): Int = 0

    fun setDataReportUserId() {
        dataReportUserId = AppConfig.loginResult?.uid
    }

    fun eventDataReport(eventName: String, properties: Map<String, String>) {
        eventDataReport(eventName, JSONObject(properties).toString())
    }

    /** 上报事件；统计SDK未初始化时先缓存 */
    fun eventDataReport(eventName: String, jsonParams: String) {
        if (SDKConfigure_inited != true) {
            unReportMap[eventName] = jsonParams
            return
        }
        val properties = HashMap<String, Any?>()
        try {
            val json = if (TextUtils.isEmpty(jsonParams)) JSONObject() else JSONObject(jsonParams)
            for (key in json.keys()) properties[key] = json.opt(key)
        } catch (e: Exception) {
            Log.e(TAG, "eventDataReport $eventName: bad params $jsonParams")
        }
        if (!properties.containsKey("user_id") && dataReportUserId != null) {
            properties["user_id"] = dataReportUserId
        }
        StatisConstant.track(eventName, properties, AppConfig.appId)
    }

    fun telriBexConsoleBtnReport(buttonName: String) {
        val properties = HashMap<String, String>()
        properties["user_id"] = getUnknownStr(AppConfig.loginResult?.uid)
        properties["role_game_id"] = getUnknownStr(AppConfig.gameId)
        properties["source_platform"] = "telriBexSDK"
        properties["button_name"] = buttonName
        eventDataReport("c_console_button_click", properties)
    }

    fun setSdkIconShowReportDesc(desc: String) {
        sdkIconShowReportDesc = desc
    }

    fun getUnknownStr(str: String?): String = if (TextUtils.isEmpty(str)) "未知" else str!!

    /** 构建类型为 pre 时是预发布环境 */
    fun isProductionEnvironment(): Boolean = BUILD_TYPE != "pre"
}
