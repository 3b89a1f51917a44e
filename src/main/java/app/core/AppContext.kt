package app.core

import android.app.Activity
import com.hy.trading.bean.AppParamDataBean

class AppContext {

    companion object {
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

        @JvmStatic
        var currentActivity: Activity? = null

        @JvmStatic
        val instance = AppContext()

        @JvmStatic
        var appParam: AppParamDataBean? = null
    }
}
