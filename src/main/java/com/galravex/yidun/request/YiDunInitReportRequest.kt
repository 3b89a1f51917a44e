/*
 * Describes the init report request by its base URL, HttpConstant.baseURL, and its path
 * /api/user/getConfig, each returned from an AbsBaseRequest override.
 */
package com.galravex.yidun.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * 易盾风控初始化上报
 */
internal class YiDunInitReportRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL
    }

    override fun setUrl(): String {
        return "/api/user/getConfig"
    }
}
