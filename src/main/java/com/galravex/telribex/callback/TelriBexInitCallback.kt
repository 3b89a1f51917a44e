package com.galravex.telribex.callback

import com.galravex.telribex.bean.SDKLoginResultBean

/**
 * initSuccess and initError report the init outcome; payment may receive null.
 */
interface TelriBexInitCallback {
    /**
     * 初始化成功
     * @param loginResultBean 登录成功返回的基本信息
     */
    fun initSuccess(loginResultBean: SDKLoginResultBean)

    /**
     * 初始化失败
     * @param code 错误码
     * @param msg 错误信息
     */
    fun initError(code: Int, msg: String)

    /**
     * 支付信息回调
     * @param payment 支付信息
     */
    fun payment(payment: String?)
}
