package com.galravex.telribex.util

object TelriBexUrlConstant {

    // 构建类型为 pre 时使用预发布环境
    val CP_BASE_URL by lazy {
        if ("release" == "pre") {
            "https://api-pre.service.example"
        } else {
            "https://api.service.example"
        }
    }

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
