/*
 * Handles the reply to sending one statistics event held in a map. Success just empties the map.
 * Failure refreshes the STS token on code 401 and adds device, network, version, app id and
 * channel fields. Unless the event is a duration event, it then saves the event as JSON through
 * StatisticsSql. The map is emptied in both paths.
 */
package com.galravex.statistics.constant

import com.mitenia.json.JsonConverter
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.statistics.StatisticsSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import com.galravex.lib.util.log.GMLogUtils

/**
 * 添加项目（统计）事件回调
 */
internal class EventDataCallBack(
    private val map: MutableMap<String, Any>,
    private val properities: Map<String, Any?>?
) : AbsBaseRequest.CallBack<ResponseBean<*>>() {

    override fun onRequestSuccess(data: ResponseBean<*>?) {
        GMLogUtils.d("onRequestSuccess: ")
        map.clear()
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        GMLogUtils.e("onRequestDefeat: code：${data?.code}，msg：${data?.msg}")
        //如果code=401就刷token
        if (data?.code == 401) {
            StatisConstant.refreshStsToken()
        }

        map["device"] = DeviceInfoConstant.getDeviceInfo()
        map["net_type"] = DeviceInfoConstant.NETWORK_TYPE
        map["sdk_ver"] = "1.3.9.1"
        map["app_ver"] = GMAppVersionUtils.getVersionName(SDKContextHolder.getContext())


        // A missing, non-String or blank appid falls back to SDKConstant.MAIN_APP_ID, which is
        // also written back into the map so the saved JSON carries it.
        val appId: String = if ((map["appid"] as? String).isNullOrBlank()) {
            SDKConstant.MAIN_APP_ID.apply { map["appid"] = this }
        } else map["appid"] as String

        val initParameter = GMSDKUtil.getInitParameter(appId)
        if (initParameter == null || initParameter.channel.isBlank()) {
            //如果没有渠道参数就不传
        } else {
            map["channel"] = initParameter.channel
        }

        // The check runs on the whole map's toString, so any key or value containing game_duration
        // or app_duration, not just the event name, keeps the event out of StatisticsSql.
        if (map.toString().indexOf(Constant.PLAY_GAME) == -1 && map.toString().indexOf(Constant.APP_DURATION) == -1) {
            val json: String = JsonConverter.objectToJson(map)
            StatisticsSql.insert(json)
            // Both keys must be present, but only customize_app_id is read; it replaces appid in a
            // second saved copy.
            if (properities != null && (properities.containsKey("customize_app_id") && properities.containsKey("customize_app_key"))) {
                map["appid"] = properities["customize_app_id"] as Any
                StatisticsSql.insert(JsonConverter.objectToJson(map))
            }
        }
        map.clear()
    }
}
