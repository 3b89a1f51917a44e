package com.galravex.statistics

import android.util.Log
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.statistics.bean.SdkAppraisalBean
import com.galravex.statistics.listener.InitError

/**
 * 游戏鉴权（sdkRule）回调
 */
internal class SDKAuthenticationCallBack(private val appId: String) :
    AbsBaseRequest.CallBack<ResponseBean<SdkAppraisalBean>>() {

    override fun onRequestSuccess(data: ResponseBean<SdkAppraisalBean>?) {
        val bean = data?.data
        if (bean == null) {
            fail(InitError.AUTH_FAIL_RESPONSE_DATA)
            return
        }
        GMSDKUtil.getInitParameter(appId)?.isAuthSuc = true
        GMSDKUtil.inited = true
        Log.i("SDKConfigure", "鉴权成功,$appId")
        GMLogUtils.writeLog("init success,$appId")
        SDKConfigure.initOtherModule(bean)
        SDKConfigure.getInitCallback(appId)?.initSuccess()
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        Log.e("SDKConfigure", "鉴权失败,code:${data?.code},msg:${data?.msg}")
        fail(InitError.AUTH_FAIL_RESPONSE)
    }

    private fun fail(error: InitError) {
        GMLogUtils.writeLog("init fail,$appId,${error.code}")
        SDKConfigure.getInitCallback(appId)?.initError(error.code, error.msg)
    }
}
