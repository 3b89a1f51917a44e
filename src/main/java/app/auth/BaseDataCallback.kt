/*
 * Maps the network result of a FaqListRequest onto a possibly null BaseCallback: onSuccess with
 * request.request when the response carries data, onError otherwise.
 */
package app.auth

import app.user.request.FaqListRequest
import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.callback.BaseCallback

/**
 * - 通用{[object]}回调
 */
internal class BaseDataCallback(private val callback: BaseCallback?, private val request: FaqListRequest)
    : AbsBaseRequest.CallBack() {

    override fun onRequestSuccess(o: Any?) {
        val bean: ResponseBean? = o as ResponseBean?
        if (bean == null || null == bean.data) {
            // Fixed code -100 covers both a null response and a response whose data is null.
            callback?.onError(-100, "接口数据错误，请稍后重试")
            return
        }
        if (null != (bean.data as Any?)) {
            callback?.onSuccess(request.request)
        }
    }

    override fun onRequestDefeat(data: ResponseBean) {
        callback?.onError(data.code, data.msg)
    }
}
