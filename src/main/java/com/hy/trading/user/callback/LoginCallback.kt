package com.hy.trading.user.callback

/**
 * 登录结果
 */
interface LoginCallback {
    fun onSuccess(result: String?)
    fun onError(code: Int, msg: String)
}
