package com.hy.trading.user.callback

/**
 * 退出登录结果
 */
interface LoginOutCallback {
    fun onSuccess(result: String?)
    fun onError(code: Int, msg: String)
}
