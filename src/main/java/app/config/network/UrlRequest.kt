/*
 * Sends a request to whatever full address is placed in url, with no base prefix.
 */
package app.config.network

import com.hy.trading.base.network.AbsBaseRequest

class UrlRequest : AbsBaseRequest() {
    var url: String = ""

    override fun setUrl(): String {
        return url
    }

    override fun setBaseUrl(): String {
        return ""
    }
}
