package com.galravex.lib.authentication

import android.content.Context

/**
 * 支付模块
 */
interface PayModuleInterface {
    /**
     * 支付模块初始化
     * @param context 上下文
     * @param usePay 是否启用支付
     */
    fun payModuleInit(
        context: Context,
        usePay: Int
    )
}
