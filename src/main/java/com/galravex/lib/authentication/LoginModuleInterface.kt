package com.galravex.lib.authentication

import android.app.Activity
import android.content.Context

/**
 * 登录模块
 * */
interface LoginModuleInterface {
    /**
     * 初始化登录模块
     * @param useLogin 是否启用登录防漏服机制
     */
    fun loginModuleInit(context: Context, useLogin: Int)

    /**
     * 获取用户id
     */
    fun getUserId(): String

    /**
     * 获取用户name
     */
    fun getUserUserName(): String

    /**
     * Activity 回调 onResume
     */
    fun onResume(activity: Activity) {
    }

    /**
     * Activity 回调 onPause
     */
    fun onPause() {
    }

    /**
     * 退出登录
     */
    fun logout()
}
