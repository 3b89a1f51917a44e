/*
 * Targets /pb/api/h5sdk/exchange/v1/itemReject on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 道具拒绝接口
 * URL: /pb/api/h5sdk/exchange/v1/itemReject
 */
class ItemRejectRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/h5sdk/exchange/v1/itemReject"
    }

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }
}
