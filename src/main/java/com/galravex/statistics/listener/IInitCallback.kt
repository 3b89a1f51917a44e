package com.galravex.statistics.listener

/**
 * Receives the result of initialization: success, or an error code with its message.
 */
interface IInitCallback {

    /**
     * 初始化成功回调
     *
     */
    fun initSuccess()

    /**
     * 初始化失败回调
     *
     * @param code 错误code
     * @param message 错误内容
     */
    fun initError(code: Int, message: String)

}
