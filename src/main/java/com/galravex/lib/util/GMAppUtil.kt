package com.galravex.lib.util

import android.content.Context

object GMAppUtil {

    /** 应用是否在前台 */
    var isForeground = false

    /** 应用包名 */
    fun getAppName(context: Context): String = context.packageName
}
