/*
 * Targets /pb/api/eventTracking/v1/doTrack on ApiConfig.exchangeUrl, and BaseExchangeRequest
 * decrypts the data of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 埋点
 * URL: /pb/api/eventTracking/v1/doTrack
 */
class TrackEventRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/eventTracking/v1/doTrack"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
