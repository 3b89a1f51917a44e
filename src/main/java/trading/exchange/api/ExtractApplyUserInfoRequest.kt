/*
 * Targets /pt/api/extractApply/v1/userInfo on ApiConfig.extractUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 提现申请用户信息接口
 * URL: /pt/api/extractApply/v1/userInfo
 */
class ExtractApplyUserInfoRequest : BaseExchangeRequest() {

    override fun setBaseUrl(): String {
        return ApiConfig.extractUrl
    }

    override fun setUrl(): String {
        return "/pt/api/extractApply/v1/userInfo"
    }
}
