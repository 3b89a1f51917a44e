/*
 * On payment success, the implementer receives a BooleanCallback rather than a data bean.
 */
package com.hy.trading.callback

/**
 * 支付回调
 *
 */
interface PayOrderCallback : BaseCallback {
    fun paySuccess(booleanCallback: BooleanCallback)
}
