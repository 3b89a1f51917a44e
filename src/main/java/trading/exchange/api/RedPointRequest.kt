/*
 * Targets /pt/api/extractApply/v1/redPoint on ApiConfig.extractUrl, and BaseExchangeRequest
 * decrypts the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 红点提示接口
 * URL: /pt/api/extractApply/v1/redPoint
 */
class RedPointRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.extractUrl
    }

    override fun setUrl(): String {
        return "/pt/api/extractApply/v1/redPoint"
    }
}
