package com.hy.trading.callback

/**
 * 通用回调
 */
interface IntNumCallback : BaseCallback {

    /**
     * 回调处理
     */
    fun onHandleSuccess(intNum: Int)

}
