/*
 * Holds the service base URL and a payment referer; each compares the literal "release" with
 * "pre", so the non-pre host is chosen.
 */
package com.galravex.telribex.util

object TelriBexUrlConstant {

    // 构建类型为 pre 时使用预发布环境
    var CP_BASE_URL =
        if ("release" == "pre") {
            "https://api-pre.service.example"
        } else {
            "https://api.service.example"
        }

    fun getBaseUrl(): String = CP_BASE_URL

    val wxPayReferer: String get() = CP_WX_PAY_REFERER

    /**
     * Evaluated once, on first access.
     */
    val CP_WX_PAY_REFERER by lazy {
        if ("release" == "pre") {
            "https://test.service.example"
        } else {
            "https://h5pay.service.example"
        }
    }

    /**
     * 自定义 baseUrl
     */
    var customBaseUrl: String = ""
}
