/*
 * Routes requests through a host failover chain: the configured base host falls back to
 * defaultHost and then backupHost, and defaultHost falls back to backupHost. Each attempt goes
 * through doRequest, so a thrown exception (null) and any status of 500 or above both count as
 * failure. When a fallback answers below 500, it becomes the new base URL, is stored in shared
 * preferences, and TradingSDKManager is asked to check host availability.
 */
package com.hy.trading.base.network

import android.content.Context
import app.core.ApiConfig
import app.core.AppContext
import com.hy.trading.TradingSDKManager
import net.jalvovia.HttpUrl
import net.jalvovia.Interceptor
import net.jalvovia.RealChain
import net.jalvovia.Request
import net.jalvovia.Response
import java.io.IOException

class StandbyDomainInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealChain
        val request = realChain.request
        if (isProductionEnvironment() && request.httpUrl.host == HttpUrl.parse(ApiConfig.baseUrl).host) { // 如果当前是生产环境
            var response = doRequest(chain, request)
            val builder = request.httpUrl.newBuilder()
            var standbyHttpUrl: HttpUrl
            var standbyDomain:String
            var standbyDomainIndex = 0
            // Up to two retries: index 0 uses defaultHost and index 1 uses backupHost, and any
            // response below 500 ends the loop. Example: the base host throws, defaultHost returns
            // 503 and backupHost returns 200, so backupHost becomes the base URL.
            while ((response == null || response.code >= 500) && standbyDomainIndex < 2) {
                // 第一次使用defaultHost备用域名，如果还是访问失败则使用backupHost域名
                if (standbyDomainIndex == 0) {
                    standbyDomain = ApiConfig.defaultHost
                    standbyHttpUrl = HttpUrl.parse(standbyDomain)
                } else {
                    standbyDomain = ApiConfig.backupHost
                    standbyHttpUrl = HttpUrl.parse(standbyDomain)
                }
                builder.scheme = standbyHttpUrl.scheme
                builder.host = standbyHttpUrl.host
                builder.port = standbyHttpUrl.port
                // Only the scheme, host and port change; the path is copied from the current URL.
                builder.path = request.httpUrl.path
                builder.encoded = true
                // The request is changed in place, so the next retry and chain.proceed see the
                // rewritten URL.
                request.httpUrl = builder.build()
                response = doRequest(chain, request)
                standbyDomainIndex++
                if (response != null && response.code < 500) {
                    ApiConfig.instance.updateBaseUrl(standbyDomain)

                    // The fallback is saved under tradingSDK_standbyHost only if an activity
                    // exists and is neither finishing nor destroyed.
                    AppContext.currentActivity?.let {
                        if (!it.isFinishing && !it.isDestroyed) {
                            it.getSharedPreferences("xqhy_trading_SDK", Context.MODE_PRIVATE).edit().let {
                                it.putString("tradingSDK_standbyHost", standbyDomain)
                                it.commit()
                            }
                        }
                    }

                    TradingSDKManager.checkHostEnable()
                }
            }
            // Null here means every attempt threw; a 5xx response from the last host is returned,
            // not thrown.
            if (response == null) {
                throw IOException()
            }
            return response
        } else if (isProductionEnvironment() && request.httpUrl.host == HttpUrl.parse(ApiConfig.defaultHost).host) {
            // One retry, to backupHost only; unlike the first branch, checkHostEnable runs after
            // the loop whether or not a retry happened.
            var response = doRequest(chain, request)
            val builder = request.httpUrl.newBuilder()
            var standbyHttpUrl: HttpUrl
            var standbyHttpDomain:String
            var standbyDomainIndex = 0
            while ((response == null || response.code >= 500) && standbyDomainIndex < 1) {
                // 访问失败时使用backupHost备用域名
                standbyHttpDomain = ApiConfig.backupHost
                standbyHttpUrl = HttpUrl.parse(standbyHttpDomain)
                builder.scheme = standbyHttpUrl.scheme
                builder.host = standbyHttpUrl.host
                builder.port = standbyHttpUrl.port
                builder.path = request.httpUrl.path
                builder.encoded = true
                request.httpUrl = builder.build()
                response = doRequest(chain, request)
                standbyDomainIndex++
                if (response != null && response.code < 500) {
                    ApiConfig.instance.updateBaseUrl(ApiConfig.backupHost)

                    AppContext.currentActivity?.let {
                        if (!it.isFinishing && !it.isDestroyed) {
                            it.getSharedPreferences("xqhy_trading_SDK", Context.MODE_PRIVATE).edit().let {
                                it.putString("tradingSDK_standbyHost", standbyHttpDomain)
                                it.commit()
                            }
                        }
                    }
                }
            }
            TradingSDKManager.checkHostEnable()
            if (response == null) {
                throw IOException()
            }
            return response
        } else if (isProductionEnvironment() && request.httpUrl.host == HttpUrl.parse(ApiConfig.backupHost).host) {
            TradingSDKManager.checkHostEnable()
            // Requests already on backupHost get no retry, and exceptions from proceed reach the
            // caller.
            return chain.proceed(request)
        }
        return chain.proceed(request)
    }

    private fun isProductionEnvironment(): Boolean {
        return true
    }

    /**
     * Catches every Exception from proceed, prints it and returns null, so the caller treats it
     * like a server error.
     */
    private fun doRequest(chain: Interceptor.Chain, request: Request): Response? {
        var response:Response? = null
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

}
