/*
 * Sale-currency requests deliver a java.util.ArrayList of SaleCurrencyDataBean entries, alongside
 * BaseCallback's raw-JSON and error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.SaleCurrencyDataBean

import java.util.ArrayList

/**
 *销售货币列表请求回调
 */
interface SaleCurrencyCallback : BaseCallback {
    fun saleCurrencySuccess(saleCurrencyList: ArrayList<SaleCurrencyDataBean>)
}
