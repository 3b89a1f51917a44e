/*
 * Fetches privacy agreement texts from the server and keeps them in HttpConstant's shared fields.
 * getPrivacyInfo builds a PrivacyRequest, attaches a callback and then sends it by POST. On
 * success, each non-empty field of the returned PrivacyBean overwrites its HttpConstant
 * counterpart, while a failure is only logged.
 */
package com.galravex.lib.util

import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.privacy.PrivacyBean
import com.galravex.lib.privacy.PrivacyRequest

object GMPrivacyUtils {


    /**
     * 仅仅获取隐私协议相关信息
     */
    fun getPrivacyInfo() {
        Log.v("SDKConfigure", "隐私协议请求--------")
        val request = PrivacyRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<PrivacyBean>>() {
            override fun onRequestSuccess(data: ResponseBean<PrivacyBean>?) {
                Log.v("SDKConfigure", "隐私协议请求成功")
                // Null or empty values are skipped, so a partial reply keeps the earlier
                // HttpConstant value instead of clearing it. The bean's code field is never
                // copied.
                if (!data?.data?.protocol.isNullOrEmpty()) {
                    HttpConstant.protocol = data?.data?.protocol
                }
                if (!data?.data?.share_list.isNullOrEmpty()) {
                    HttpConstant.SDK_SHARE_LIST = data?.data?.share_list
                }
                if (!data?.data?.register_agree.isNullOrEmpty()) {
                    HttpConstant.SDK_RESIGN_PRIVACY = data?.data?.register_agree
                }
                if (!data?.data?.children_privacy.isNullOrEmpty()) {
                    HttpConstant.SDK_CHILDREN_PRIVACY = data?.data?.children_privacy
                }
                if (!data?.data?.privacy_agree.isNullOrEmpty()) {
                    HttpConstant.SDK_USER_PRIVACY = data?.data?.privacy_agree
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.v("SDKConfigure", "隐私协议请求失败")
            }
        })
        request.sendPostRequest()

    }
}
