/*
 * Calls an optional login module by reflection, without a compile-time dependency. loginClass()
 * must run first. If the class is missing, loginClass stays null, so loginModuleInit does nothing
 * and getUserId returns an empty string.
 */
package com.galravex.lib.authentication

import android.content.Context
import com.galravex.lib.SDKContextHolder

/**
 *  登录模块，提供基本的 get/set 和初始化方法
 *  #初始化模块
 *  #获取用户 ID
 */
object LoginModuleClass {
    /**
     * 类实例对象
     */
    private var loginClass: Class<*>? = null

    /**
     * 加载 LoginModuleService 类
     */
    fun loginClass() {
        try {
            // Any Throwable, including NoClassDefFoundError, is swallowed and loginClass stays
            // null.
            loginClass =
                Class.forName("com.galravex.login.LoginModuleService")
        } catch (e: Throwable) {

        }
    }

    /**
     * 初始化登录模块
     * @param useLogin  是否启用登录漏服机制
     */
    fun loginModuleInit(useLogin: Int) {
        loginClass?.run {
            val method = getMethod("loginModuleInit", Context::class.java, Int::class.java)
            // Each call builds a fresh instance through the no-argument constructor, so no state
            // is kept between calls.
            method?.invoke(newInstance(), SDKContextHolder.getContext(), useLogin)
        }

    }


    fun getUserId(): String {
        loginClass?.run {
            val method = getMethod("getUserId", Context::class.java)
            if (method != null) {
                // The result is cast to String. A null return would throw here instead of falling
                // through to "".
                return (method.invoke(newInstance(), SDKContextHolder.getContext()) as String).toString()
            }
        }

        return ""
    }
}
