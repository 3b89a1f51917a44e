/*
 * Gives AbsBaseRequest HttpConstant.baseURL as its base and /api/user/boxPackageCheck as its path.
 */
package com.galravex.lib.game

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class CheckGameChanelRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return HttpConstant.baseURL
    }

    override fun setUrl(): String {
        return "/api/user/boxPackageCheck"
    }

}
