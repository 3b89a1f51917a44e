/*
 * Sets the contract for a third-party feature module. It needs a pre-init step, then an init step
 * that takes the duration-report interval, then lifecycle callbacks.
 */
package com.galravex.lib.authentication

import android.content.Context

/**
 * 第三方 功能模塊
 * */
interface TripartiteModuleInterface {
    /**
     * 第三方功能模块前置初始化
     * */
    fun tripartitePreLInit(context: Context)

    /**
     * 第三方功能模塊初始化
     * @param durationPeriod 上报游戏时长间隔
     * */
    fun tripartiteModuleInit(context: Context, durationPeriod: Int)

    /**
     * Takes a Context even though the parameter is named activity.
     */
    fun onResume(activity: Context)

    fun onPause(activity: Context)
}
