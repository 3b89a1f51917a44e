/*
 * Targets /pt/api/extractApply/v1/save on ApiConfig.extractUrl, and BaseExchangeRequest decrypts
 * the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 保存提现申请接口
 * URL: /pt/api/extractApply/v1/save
 */
class SaveExtractApplyRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.extractUrl
    }

    override fun setUrl(): String {
        return "/pt/api/extractApply/v1/save"
    }
}
