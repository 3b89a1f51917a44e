/*
 * Charge-state requests report a parsed StatusDataBean, alongside BaseCallback's raw success and
 * error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.StatusDataBean

/**
 *充值状态请求结果
 */
interface ChargeStateCallback : BaseCallback {
    fun chargeStateSuccess(statusDataBean: StatusDataBean)
}
