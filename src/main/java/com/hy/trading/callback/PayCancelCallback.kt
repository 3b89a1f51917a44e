/*
 * On cancel-payment success, the implementer receives a BooleanCallback rather than a data bean.
 */
package com.hy.trading.callback

/**
 *  取消支付回调
 *
 */
interface PayCancelCallback : BaseCallback {
    fun paySuccess(booleanCallback: BooleanCallback)
}
