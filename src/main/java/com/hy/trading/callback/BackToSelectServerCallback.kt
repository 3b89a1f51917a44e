package com.hy.trading.callback

/**
 * @param orderInfo 完整订单信息
 *
 * 返回服务器选择界面的回调
 */
interface BackToSelectServerCallback {
    /**
     * No error path, since this does not extend BaseCallback; order info stays a String.
     */
    fun selectGameServer(orderInfo: String)
}
