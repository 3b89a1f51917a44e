/*
 * Sends to the path held in requestUrl on ApiConfig.baseUrl; requestUrl starts empty, so callers
 * set it first.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 自定义地址请求
 */
class CustomUrlRequest : BaseExchangeRequest() {
    var requestUrl = ""
    override fun setUrl(): String {
        return requestUrl
    }
    
    override fun setBaseUrl(): String {
        return ApiConfig.baseUrl
    }

}
