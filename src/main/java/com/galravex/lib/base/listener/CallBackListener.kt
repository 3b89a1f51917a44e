package com.galravex.lib.base.listener

/**
 * @Description: 单个参数回调
 */
interface CallBackListener<T> {
    /**
     * 成功回调
     *
     * @param data 结果
     */
    fun onSuccess(data: T)


    /**
     * 失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  失败信息
     */
    fun onFailure(errorCode: Int, errorMsg: String)
}
