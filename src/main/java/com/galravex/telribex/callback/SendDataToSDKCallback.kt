package com.galravex.telribex.callback

/**
 * 数据上报回调
 */
interface SendDataToSDKCallback {
    /**
     * 上报成功
     * @param  jsonStr 上报成功的回调参数
     */
    fun onSuccess(jsonStr: String)

    /**
     * 接口请求失败
     * @param code  错误码
     * @param msg 失败原因
     */
    fun onError(code: Int, msg: String)
}
