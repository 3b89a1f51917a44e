package com.hy.trading.callback

/**
 * 通用回调
 */
interface BooleanCallback : BaseCallback {

    /**
     * 回调处理
     */
    fun onHandleSuccess(success: Boolean)

}
