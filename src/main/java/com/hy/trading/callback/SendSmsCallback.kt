package com.hy.trading.callback

/**
 *发送验证码
 *
 */
interface SendSmsCallback : BaseCallback {}
