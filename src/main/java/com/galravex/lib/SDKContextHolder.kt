/*
 * Holds two process-wide contexts in lateinit fields. Each getter throws
 * UninitializedPropertyAccessException if called before its matching setter, so the setters must
 * run first.
 */
package com.galravex.lib

import android.content.Context

/**
 * SDKContext
 */
object SDKContextHolder {
    /*** 真实 context */
    private lateinit var mContext: Context

    /*** ApplicationContext */
    private lateinit var applicationContext: Context


    @JvmStatic
    fun getContext(): Context {
        return mContext
    }

    @JvmStatic
    fun getApplicationContext(): Context {
        return applicationContext
    }

    /**
     * 设置真实的 context
     */
    @JvmStatic
    fun setSDKContext(context: Context) {
        this.mContext = context
    }

    /**
     * 设置 ApplicationContext
     */
    @JvmStatic
    fun setApplicationContext(context: Context) {
        this.applicationContext = context
    }

}
