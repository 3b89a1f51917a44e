/*
 * Decrypts the reply's data with HttpConstant.stsAesKey and parses it into a StsTokenBean. The
 * credentials and log project settings are then copied into SDKConstant globals, and
 * HttpConstant.statisticsUrl is rebuilt from the project and endpoint. A null reply, null data or
 * null parse result leaves all of them unchanged.
 */
package com.galravex.statistics.constant

import com.mitenia.json.JsonConverter
import com.mitenia.json.TypeReference
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.EncryptUtils
import com.galravex.statistics.bean.StsTokenBean

/**
 * 获取阿里的 stsToken接口
 */
internal class StsTokenCallBack : AbsBaseRequest.CallBack<ResponseBean<String>>() {
    override fun onRequestSuccess(data: ResponseBean<String>?) {
        if (data == null) return
        if (data.data == null) return
        val stsTokenBean: StsTokenBean? = JsonConverter.jsonToObject(
            EncryptUtils.decryptForAES(
                HttpConstant.stsAesKey,
                data.data
            ),
            object : TypeReference<StsTokenBean>() {},
        )
        if (stsTokenBean != null) {
            SDKConstant.ALIYUN_ACCESS_KEY_ID = stsTokenBean.accessKeyId.toString()
            SDKConstant.ALIYUN_ACCESS_KEY_SECRET = stsTokenBean.accessKeySecret.toString()
            SDKConstant.ALIYUN_SECURITY_TOKEN = stsTokenBean.securityToken.toString()
            SDKConstant.ALIYUN_LOGSTORE = stsTokenBean.logstore.toString()
            SDKConstant.ALIYUN_PROJECT = stsTokenBean.project.toString()
            SDKConstant.ALIYUN_ENDPOINT = stsTokenBean.endpoint.toString()
            // This fills the {project} and {endpoint} placeholders of logStoreUrl. It must run
            // after the ALIYUN_PROJECT and ALIYUN_ENDPOINT assignments so that the new values are
            // used.
            HttpConstant.statisticsUrl = HttpConstant.logStoreUrl.replace("{project}", SDKConstant.ALIYUN_PROJECT).replace("{endpoint}", SDKConstant.ALIYUN_ENDPOINT)
        }
    }

    /**
     * Failure is ignored, so any credentials and URL set earlier remain.
     */
    override fun onRequestDefeat(data: ResponseBean<*>?) {
    }
}
