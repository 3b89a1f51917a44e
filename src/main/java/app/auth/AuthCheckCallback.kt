/*
 * Maps the network result of a CheckAuthenticationRequest onto a possibly null
 * CheckAuthenticationCallback, reporting onSuccess with request.request or onError.
 */
package app.auth

import app.user.request.CheckAuthenticationRequest
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.user.callback.CheckAuthenticationCallback

/**
 * - 认证校验回调
 */
internal class AuthCheckCallback(private val callback: CheckAuthenticationCallback?, private val request: CheckAuthenticationRequest)
    : AbsBaseRequest.CallBack() {

    override fun onRequestSuccess(o: Any?) {
        val bean: ResponseBean? = o as ResponseBean?
        if (bean == null || null == bean.data) {
            callback?.onError(-100, "接口数据错误，请稍后重试")
            return
        }
        // Reached only with non-null data, which is cast to Boolean before the null test.
        if (null != bean.data as Boolean?) {
            callback?.onSuccess(request.request)
        }
    }

    override fun onRequestDefeat(data: ResponseBean) {
        // Server failures forward the response's own code and msg.
        callback?.onError(data.code, data.msg)
    }
}
