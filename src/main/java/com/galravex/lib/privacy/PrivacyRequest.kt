/*
 * Gives AbsBaseRequest the protocol endpoint path and the HttpConstant base address, and
 * GMPrivacyUtils sends it by POST.
 */
package com.galravex.lib.privacy

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class PrivacyRequest : AbsBaseRequest() {

    /**
     * 返回请求地址
     *
     * @return 当前请求地址
     */
    override fun setUrl(): String = "/api/user/protocol"

    override fun setBaseUrl(): String = HttpConstant.baseURL
}
