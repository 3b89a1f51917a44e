/*
 * Declares the raw-JSON success and error hooks, with an optional code, that the request callbacks
 * extend.
 */
package com.hy.trading.callback

interface BaseCallback {

    fun onSuccess(jsonStr: String)

    fun onError(code: Int?, msg: String)

}
