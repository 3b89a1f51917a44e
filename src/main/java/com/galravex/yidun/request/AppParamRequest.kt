/*
 * Describes the app parameter request by its base URL, HttpConstant.baseURL, and its path
 * /api/user/appParam, each returned from an AbsBaseRequest override.
 */
package com.galravex.yidun.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * 获取配置信息
 */
internal class AppParamRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL
    }

    override fun setUrl(): String {
        return "/api/user/appParam"
    }
}
