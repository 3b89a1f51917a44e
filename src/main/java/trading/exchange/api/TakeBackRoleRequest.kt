/*
 * Targets /df/api/exchange/v1/takeBackRole on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 撤回角色接口
 * URL: /df/api/exchange/v1/takeBackRole
 */
class TakeBackRoleRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/takeBackRole"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
