/*
 * Targets /pt/api/extractApply/v1/detail on ApiConfig.extractUrl, and BaseExchangeRequest decrypts
 * the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取提现申请详情接口
 * URL: /pt/api/extractApply/v1/detail
 */
class ExtractApplyDetailRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.extractUrl
    }

    override fun setUrl(): String {
        return "/pt/api/extractApply/v1/detail"
    }
}
