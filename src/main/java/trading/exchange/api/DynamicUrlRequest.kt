/*
 * Uses requestUrl as its path with an empty base URL, so requestUrl is the only address part it
 * supplies.
 */
package trading.exchange.api

/**
 * 通用请求类（支持动态 URL）
 */
class DynamicUrlRequest : BaseExchangeRequest() {
    var requestUrl: String = ""

    override fun setUrl(): String {
        return requestUrl
    }

    override fun setBaseUrl(): String {
        return ""
    }
}
