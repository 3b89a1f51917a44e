/*
 * Keeps process-wide app settings in mutable companion fields. Java sees the @JvmField ones as
 * plain static fields and the @JvmStatic ones through static accessors.
 */
package app.core

import android.app.Activity
import com.hy.trading.bean.AppParamDataBean

class AppContext {

    companion object {
        @JvmField
        var appId = ""

        @JvmField
        var appKey = ""

        /** the game's info (role, server) as JSON, for the H5 pages */
        @JvmField
        var gameInfo = ""

        @JvmStatic
        var versionName = ""

        @JvmStatic
        var osVersion = ""

        @JvmStatic
        var netType = ""

        /**
         * 语言
         */
        @JvmStatic
        var language = ""

        /**
         * ApiConfig's standby host lookup reads this and ignores it when it is null, finishing or
         * destroyed.
         */
        @JvmStatic
        var currentActivity: Activity? = null

        @JvmStatic
        val instance = AppContext()

        @JvmStatic
        var appParam: AppParamDataBean? = null
    }
}
