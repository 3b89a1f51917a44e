/*
 * Callback for POST requests whose result is not used: both success and failure are ignored.
 */
package com.galravex.telribex

import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean

class SDKTelriBexManagerSendPostRequestClosure : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    override fun onRequestDefeat(data: ResponseBean<*>) {

    }

    override fun onRequestSuccess(data: ResponseBean<Any>?) {

    }
}
