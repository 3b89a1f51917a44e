/*
 * Holds the process-wide API base URL and the user, exchange, pay and extract URLs built from it
 * by adding a fixed suffix. When the companion is first touched, baseUrl is seeded from the lazy
 * standby host, and the four derived URLs are built from it.
 */
package app.core

import android.content.Context
import com.hy.trading.BuildConfig

class ApiConfig {

    companion object {
        @JvmStatic
        val standbyHost: Lazy<String> = lazy(StandbyHostProvider)

        @JvmStatic
        var baseUrl: String = standbyHost.value

        @JvmStatic
        var userUrl: String = baseUrl + "/user"

        @JvmStatic
        var exchangeUrl: String = baseUrl + "/exchange"

        @JvmStatic
        var payUrl: String = baseUrl + "/pay"

        @JvmStatic
        var extractUrl: String = baseUrl + "/extract"

        @JvmStatic
        var defaultHost = "https://api.tradehost-a.example"

        @JvmStatic
        var backupHost = "https://api.tradehost-b.example"

        @JvmStatic
        val instance = ApiConfig()
    }

    fun updateBaseUrl(baseUrl: String) {
        ApiConfig.baseUrl = baseUrl
        ApiConfig.userUrl = ApiConfig.baseUrl + "/user"
        ApiConfig.exchangeUrl = ApiConfig.baseUrl + "/exchange"
        ApiConfig.payUrl = ApiConfig.baseUrl + "/pay"
        ApiConfig.extractUrl = ApiConfig.baseUrl + "/extract"
    }

    // Saved standby host if present, otherwise the build type's default host
    private object StandbyHostProvider : () -> String {
        /**
         * Runs once, through the lazy, so AppContext.currentActivity must already be set and alive
         * when ApiConfig is first used for the saved host to count.
         */
        override fun invoke(): String {
            return AppContext.currentActivity
                ?.takeIf { !(it.isDestroyed || it.isFinishing) }
                ?.getSharedPreferences("xqhy_trading_SDK", Context.MODE_PRIVATE)
                ?.getString("tradingSDK_standbyHost", "")
                ?.ifEmpty { null }
                ?: if (BuildConfig.BUILD_TYPE == "pre") {
                    "https://exchange-api-pre.tradehost.example"
                } else {
                    "https://exchange-api-pro.tradehost.example"
                }
        }
    }
}
