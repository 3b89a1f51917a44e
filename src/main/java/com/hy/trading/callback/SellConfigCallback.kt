/*
 * Sell-config requests report a parsed SellConfigDataBean, alongside BaseCallback's raw success
 * and error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.SellConfigDataBean

/**
 *出售配置信息请求回调
 */
interface SellConfigCallback : BaseCallback {
    fun sellConfigSuccess(sellConfigDataBean: SellConfigDataBean)
}
