/*
 * Request descriptor for the SDK rule endpoint, which pairs the path /api/v1/app/sdkRule with the
 * appraisal base URL.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 *  @desc 获取SDKAppraisal接口
 */
class SDKAppraisalRequest : AbsBaseRequest() {

    override fun setUrl(): String = "/api/v1/app/sdkRule"

    override fun setBaseUrl(): String = HttpConstant.appraisalUrl
}
