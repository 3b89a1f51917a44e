package com.hy.trading.callback

/**
 * @param orderInfo 完整订单信息
 * 返回角色选择界面的回调
 */
interface BackToSelectRoleCallback {
    /**
     * This interface does not extend BaseCallback, so there is no onError path.
     */
    fun selectGameRole(orderInfo: String)
}
