/*
 * Describes the STS credential request, which goes to /api/v1/app/stsToken on the appraisal host
 * shared with SDKAppraisalRequest.
 */
package com.galravex.statistics.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

/**
 *  <p>
 *   @desc 获取sts访问凭证
 *  </p>
 */
class StsTokenRequest : AbsBaseRequest() {

    override fun setUrl(): String = "/api/v1/app/stsToken"

    override fun setBaseUrl(): String = HttpConstant.appraisalUrl
}
