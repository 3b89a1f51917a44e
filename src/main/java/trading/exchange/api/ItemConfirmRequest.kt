/*
 * Targets /pb/api/h5sdk/exchange/v1/itemConfirm on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 道具确认接口
 * URL: /pb/api/h5sdk/exchange/v1/itemConfirm
 */
class ItemConfirmRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/h5sdk/exchange/v1/itemConfirm"
    }

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }
}
