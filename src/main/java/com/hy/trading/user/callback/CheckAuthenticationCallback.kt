package com.hy.trading.user.callback

/**
 * 实名认证校验结果
 */
interface CheckAuthenticationCallback {
    fun onSuccess(result: String?)
    fun onError(code: Int, msg: String)
}
