/*
 * Targets /pb/api/h5sdk/system/v1/onlineCheck on ApiConfig.userUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 在线检查接口
 * URL: /pb/api/h5sdk/system/v1/onlineCheck
 */
class OnlineCheckRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/h5sdk/system/v1/onlineCheck"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }
}
