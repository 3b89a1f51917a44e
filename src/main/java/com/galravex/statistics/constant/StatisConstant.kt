package com.galravex.statistics.constant

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.mitenia.json.JsonConverter
import com.mitenia.json.TypeReference
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.network.utils.SignUtil
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.oaid.OaidHelper
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.request.StatisticsEventRequest
import com.galravex.statistics.request.StatisticsEventsRequest
import com.galravex.statistics.request.StsTokenRequest
import com.galravex.statistics.util.DurationTimer
import java.io.ByteArrayOutputStream

/**
 * 统计：事件上报到阿里云日志服务（STS凭证），失败事件缓存到数据库并补发，游戏/盒子时长上报
 */
object StatisConstant {

    /** 时长定时器消息处理（主线程） */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != DurationTimer.HANDLE_MSG_REPORT) return
            if (msg.arg1 == DurationTimer.TIMER_TYPE_BOX) {
                track(Constant.APP_DURATION, mapOf("duration" to msg.arg2, "box_id" to SDKConstant.accessAppInfo?.boxId))
            } else {
                track(Constant.PLAY_GAME, mapOf("duration" to msg.arg2), mCurEnterGameAppId)
            }
        }
    }

    /** 当前进入的游戏appId */
    var mCurEnterGameAppId: String? = null

    private val gameTimer: DurationTimer by lazy(GameTimerInitializer)

    private val boxTimer: DurationTimer by lazy(BoxTimerInitializer)

    /**
     * 统计模块初始化：补发缓存事件，获取STS凭证，开始计时
     */
    fun init() {
        SDKConstant.IS_INIT_STATISTICS = true
        mCurEnterGameAppId = SDKConstant.MAIN_APP_ID
        sendEventsData()
        refreshStsToken()
        startTimers()
    }

    fun refreshStsToken() {
        val request = StsTokenRequest()
        request.setCallBack(StsTokenCallBack())
        request.sendPostRequest(LinkedHashMap())
    }

    /**
     * 获取到oaid后上报设备登录（每个appId一次）
     */
    fun setDeviceStartOAID() {
        GMSDKUtil.initParameterMap?.values?.filter { !it.isReportDeviceLogin }?.forEach {
            it.isReportDeviceLogin = true
            track(Constant.DEVICE_LOGIN, null, it.appId)
        }
    }

    /**
     * oaid获取失败时上报
     */
    fun oaidError() {
        val error = OaidHelper.getInstance().errorMsg
        if (OAIDConstants.OAID.isEmpty() && error.isNotEmpty()) {
            track(Constant.OAID_ERROR, mapOf("msg" to error))
        }
    }

    /** 应用回到前台 */
    fun onReception() {
        if (!SDKConstant.IS_INIT_STATISTICS) return
        startTimers()
        sendEventsData()
    }

    /** 应用进入后台 */
    fun onBackstage() {
        if (!SDKConstant.IS_INIT_STATISTICS) return
        gameTimer.pauseTimer()
        if (SDKConstant.accessAppInfo?.is996Box() == true) boxTimer.pauseTimer()
    }

    private fun startTimers() {
        val info = SDKConstant.accessAppInfo
        if (info?.isReportDuration != false) gameTimer.startTimer()
        if (info?.is996Box() == true) boxTimer.startTimer()
    }

    /**
     * 上报一个事件
     * @param properties 事件属性；含 customize_app_id/customize_app_key 时失败缓存也按该appId再存一份
     */
    @JvmStatic
    @JvmOverloads
    fun track(eventName: String, properties: Map<String, Any?>? = null, appId: String? = null) {
        val map = LinkedHashMap<String, Any>()
        map["event"] = eventName
        map["appid"] = if (appId.isNullOrBlank()) SDKConstant.MAIN_APP_ID else appId
        map["time"] = System.currentTimeMillis() / 1000
        map["oaid"] = OAIDConstants.OAID
        map["device_id"] = DeviceInfoConstant.ID
        properties?.forEach { (k, v) -> if (v != null) map[k] = v }
        val callBack = EventDataCallBack(map, properties)
        if (SDKConstant.ALIYUN_ACCESS_KEY_SECRET.isEmpty()) {
            // 尚无STS凭证：按未授权失败处理（缓存并刷新凭证）
            callBack.onRequestDefeat(ResponseBean<Any>().apply { code = 401 })
            return
        }
        val content = LinkedHashMap<String, Any>(map)
        content["device"] = DeviceInfoConstant.getDeviceInfo()
        content["net_type"] = DeviceInfoConstant.NETWORK_TYPE
        content["sdk_ver"] = "1.3.9.1"
        content["app_ver"] = GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext())
        GMSDKUtil.getInitParameter(map["appid"] as String)?.channel?.takeIf { it.isNotBlank() }?.let { content["channel"] = it }
        val body = logGroup(map["time"] as Long, content)
        val request = StatisticsEventRequest()
        request.setCallBack(callBack)
        try {
            request.sendPostProtobufRequest(body, SignUtil.sign("POST", request.setUrl(), HashMap(), body))
        } catch (e: Exception) {
            GMLogUtils.e("track sign fail: $e")
            callBack.onRequestDefeat(ResponseBean<Any>().apply { code = -1 })
        }
    }

    /**
     * 补发数据库中缓存的事件，成功后删除
     */
    fun sendEventsData() {
        val rows = StatisticsSql.query().mapNotNull { it.info }
        if (rows.isEmpty()) return
        val events = rows.map { JsonConverter.jsonToObject(it, object : TypeReference<Map<String, Any>>() {}) }
        val request = StatisticsEventsRequest()
        request.setCallBack(EventsDataCallBack())
        request.sendPostJsonThreeRequest(mutableMapOf<String, Any>("events" to events))
    }

    /** 日志服务 LogGroup（protobuf）：一条 Log，每个属性一个 Content */
    private fun logGroup(time: Long, content: Map<String, Any>): ByteArray {
        val log = ByteArrayOutputStream()
        log.write(0x08)
        log.varint(time)
        for ((k, v) in content) {
            val c = ByteArrayOutputStream()
            c.field(0x0A, k.toByteArray())
            c.field(0x12, v.toString().toByteArray())
            log.field(0x12, c.toByteArray())
        }
        return ByteArrayOutputStream().apply { field(0x0A, log.toByteArray()) }.toByteArray()
    }

    private fun ByteArrayOutputStream.varint(value: Long) {
        var v = value
        while (v >= 0x80) {
            write(((v and 0x7F) or 0x80).toInt())
            v = v ushr 7
        }
        write(v.toInt())
    }

    private fun ByteArrayOutputStream.field(tag: Int, bytes: ByteArray) {
        write(tag)
        varint(bytes.size.toLong())
        write(bytes)
    }
}
