/*
 * Maps the FeedbackRequest response onto BaseCallback calls. A failed request forwards its code
 * and message, and null data yields -100. Success with data reports the request's content rather
 * than anything from the response.
 */
package app.auth

import com.hy.trading.base.network.AbsBaseRequest
import com.hy.trading.base.network.bean.ResponseBean
import com.hy.trading.callback.BaseCallback
import app.user.request.FeedbackRequest

internal class SimpleResultCallback(
    private val callback: BaseCallback?,
    private val payload: FeedbackRequest
) : AbsBaseRequest.CallBack() {

    override fun onRequestDefeat(data: ResponseBean) {
        callback?.onError(data.code, data.msg)
    }

    override fun onRequestSuccess(`object`: Any?) {
        val result = `object` as ResponseBean?
        if (result?.data != null) {
            if (result.data != null) {
                callback?.onSuccess(payload.content)
            }
        } else {
            callback?.onError(-100, "接口数据错误，请稍后重试")
        }

    }

}
