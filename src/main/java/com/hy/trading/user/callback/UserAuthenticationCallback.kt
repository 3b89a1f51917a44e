package com.hy.trading.user.callback

/**
 * 身份证认证结果
 */
interface UserAuthenticationCallback {
    fun onSuccess(result: String?)
    fun onError(code: Int, msg: String)
}
