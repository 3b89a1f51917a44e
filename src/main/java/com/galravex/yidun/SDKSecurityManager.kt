/*
 * Wraps the HTProtect anti-cheat client. initSecurity starts it and sets a success flag that gates
 * setRoleInfo, logOutForYiDun and postSceneDataCheck. On init code 400, the returned info is
 * posted to the server and the reply's config data is passed back through ioctl. setRoleInfo
 * stores the game and channel ids, registers the role and touch detection, and starts a token
 * check. That check is posted with the role data by yiDunCheckSecurity.
 */
package com.galravex.yidun

import android.content.Context
import android.util.Log
import com.netease.htprotect.HTProtect
import com.netease.htprotect.HTProtectConfig
import com.netease.htprotect.result.AntiCheatResult
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.lib.util.MD5Util
import com.galravex.yidun.bean.YiDunConfigBean
import com.galravex.yidun.request.YiDunCheckSecurityRequest
import com.galravex.yidun.request.YiDunInitReportRequest
import com.galravex.yidun.util.RequestCmdID
import org.json.JSONObject
import java.util.ArrayList

/**
 * 易盾反外挂对接相关处理类
 */
object SDKSecurityManager {
    internal val TAG = "security_sdkiiiii"

    /**
     * Set only inside the asynchronous init callback, so until HTProtect reports back, gated calls
     * are skipped rather than queued.
     */
    private var yiDunInitSuccess = false
    private const val YD_PRODUCT_ID = "YOUR_YIDUN_PRODUCT_ID"
    private const val YD_HTP_BUSINESS_ID = "YOUR_YIDUN_BUSINESS_ID"
    private var gameId = ""
    private var channelId = ""
    private const val gamePlayerId = 100
    private const val sceneId = 101

    var is_init = false

    fun initSecurity(context: Context) {
        // Returns only after a reported success; a failed init leaves the flag false, so a later
        // call retries.
        if (yiDunInitSuccess) {
            return
        }
        val config = HTProtectConfig()
        config.setGameKey("")
        config.setServerType(1)
        config.setChannel(HttpConstant.SDK_CHANNEL_ID)
        // Codes 200 and 400 both count as success; any other code leaves the gated methods
        // disabled until a later init succeeds.
        HTProtect.init(context, YD_PRODUCT_ID, { code, info ->
            when (code) {
                200 -> {
                    Log.d(TAG, "易盾反外挂初始化成功")
                    yiDunInitSuccess = true
                    is_init = true
                }
                400 -> {
                    Log.d(TAG, "易盾反外挂初始化成功400")
                    yiDunInitSuccess = true
                    is_init = true
                    onHandleInit400(info)
                }
                else -> {
                    yiDunInitSuccess = false
                    Log.d(TAG, "易盾反外挂初始化失败,错误码：$code；错误信息：${info}")
                }
            }
        }, config)
    }

    /**
     * Posts the init info as sdkData. On success, a non-null configData is passed to
     * HTProtect.ioctl with Cmd_SetConfigData; a failure is only logged.
     */
    private fun onHandleInit400(sdkData: String) {
        if (!yiDunInitSuccess) {
            Log.d(TAG, "易盾未成功初始化")
            return
        }
        val request = YiDunInitReportRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<YiDunConfigBean>>() {
            override fun onRequestSuccess(data: ResponseBean<YiDunConfigBean>?) {
                Log.d(TAG, "onHandleInit400 success")
                data?.data?.let {
                    HTProtect.ioctl(
                        RequestCmdID.Cmd_SetConfigData.value,
                        it.configData
                    )
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d(TAG, "onHandleInit400 error")
            }
        })
        val map = mutableMapOf<String, Any>()
        map["sdkData"] = sdkData
        request.sendPostRequest(map)
    }

    /**
     * roleServer must parse as an Int; otherwise toInt throws NumberFormatException before
     * HTProtect.setRoleInfo runs, after gameId and channelId are already stored.
     */
    fun setRoleInfo(
        roleId: String, roleName: String,
        roleAccount: String, roleServer: String,
        gameId: String, channelId: String
    ) {
        if (!yiDunInitSuccess) {
            Log.e(TAG, "易盾未成功初始化")
            return
        }
        // Stored first so that the check request built later carries these ids.
        this.gameId = gameId
        this.channelId = channelId
        Log.d(TAG, "易盾反外挂setRoleInfo start")
        val jsonObject = JSONObject()
        jsonObject.put("GameVersion", gameId)
        jsonObject.put("AssetVersion", channelId)
        jsonObject.put("ChannelID", SDKConstant.MAIN_APP_ID)
        // The device id is hashed with a fixed prefix; gameId and channelId go under the
        // GameVersion and AssetVersion keys.
        jsonObject.put("deviceID", MD5Util.md5("0" + DeviceInfoConstant.ID))
        HTProtect.setRoleInfo(
            YD_HTP_BUSINESS_ID,
            roleId, //角色ID
            roleName,
            roleAccount,
            roleServer,
            roleServer.toInt(),
            jsonObject.toString()//附加信息
        )
        Log.e(TAG, "易盾反外挂setRoleInfo")
        postSceneDataCheck(roleId, roleName, roleServer.toInt(), roleAccount)
        //进入游戏，注册触摸检测
        HTProtect.registerTouchEvent(gamePlayerId, sceneId)
    }

    fun logOutForYiDun() {
        if (!yiDunInitSuccess) {
            Log.e(TAG, "易盾未成功初始化")
            return
        }
        HTProtect.unregisterTouchEvent()
        HTProtect.logOut()
        Log.e(TAG, "易盾反外挂logOut")
    }

    /**
     * 获取易盾htpToken上报数据判图
     */
    fun postSceneDataCheck(roleId: String, roleName: String, serverId: Int, uid: String) {
        if (!yiDunInitSuccess) {
            Log.e(TAG, "易盾未成功初始化")
            return
        }

        // Returns without requesting a token when GMFastClickUtil.isYDFastPostData is true;
        // yiDunCheckSecurity records lastYDPostDataTime on every reply.
        if (GMFastClickUtil.isYDFastPostData()) {
            Log.e(TAG, "易盾数据上报取消")
            return
        }
        // Uses a timeout argument of 2000. A null result or any code other than 200 still sends
        // the check, with an empty token.
        HTProtect.getTokenAsync(2000, YD_HTP_BUSINESS_ID, { htpResult: AntiCheatResult? ->
            val htpToken: String
            if (htpResult != null && htpResult.code == 200) {
                htpToken = htpResult.token
                Log.d(TAG, "易盾反外挂获取htpToken成功")
            } else {
                htpToken = ""
                Log.d(TAG, "易盾反外挂获取htpToken失败")
            }
            yiDunCheckSecurity(roleId, roleName, serverId, uid, htpToken)
        })
    }

    /**
     * 上报数据判图请求
     */
    fun yiDunCheckSecurity(
        roleId: String,
        roleName: String,
        serverId: Int,
        uid: String,
        htpToken: String
    ) {
        // Checks neither yiDunInitSuccess nor the throttle, so a direct call posts
        // unconditionally.
        val request = YiDunCheckSecurityRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<ArrayList<String>>>() {
            override fun onRequestSuccess(data: ResponseBean<ArrayList<String>>?) {
                Log.e(TAG, "易盾反外挂上报场景可疑数据成功")
                // Success and failure both record the post time, so the timestamp follows every
                // completed post.
                GMFastClickUtil.lastYDPostDataTime = System.currentTimeMillis()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMFastClickUtil.lastYDPostDataTime = System.currentTimeMillis()
                Log.e(TAG, "易盾反外挂上报场景可疑数据失败")
            }
        })
        // appid and game_id come from the last setRoleInfo; tsev is fixed to false.
        val map = mutableMapOf<String, Any?>()
        map["appid"] = channelId
        map["game_id"] = gameId
        map["uid"] = uid
        map["roleId"] = roleId
        map["roleName"] = roleName
        map["serverId"] = serverId
        map["tsev"] = false
        map["mrData"] = htpToken
        map["deviceToken"] = ""
        request.sendPostRequest(map)
    }

}
