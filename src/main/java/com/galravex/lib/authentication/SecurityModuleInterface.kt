package com.galravex.lib.authentication

import android.content.Context

/**
 * 安全模块
 * */
interface SecurityModuleInterface {

    /**
     * 安全模块初始化
     * */
    fun securityModuleInit(context: Context)

    /**
     * 获取设备信息
     * */
    fun getSMDeviceId(): String?

}
