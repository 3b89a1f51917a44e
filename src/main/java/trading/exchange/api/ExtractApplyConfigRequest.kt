/*
 * Targets /pt/api/extractApply/v1/config on ApiConfig.extractUrl, and BaseExchangeRequest decrypts
 * the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取提现配置接口
 * URL: /pt/api/extractApply/v1/config
 */
class ExtractApplyConfigRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.extractUrl
    }

    override fun setUrl(): String {
        return "/pt/api/extractApply/v1/config"
    }
}
