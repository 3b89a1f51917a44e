/*
 * Describes the risk check request by its base URL, HttpConstant.Ali_SECURITY, and its path
 * /api/user/YidunRiskCheck, each returned from an AbsBaseRequest override.
 */
package com.galravex.yidun.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 * 易盾风险校验
 */
class YiDunCheckSecurityRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.Ali_SECURITY
    }

    override fun setUrl(): String {
        return "/api/user/YidunRiskCheck"
    }
}
