/*
 * Targets /df/api/exchange/v1/generatePreSignedUrl on ApiConfig.exchangeUrl, and
 * BaseExchangeRequest decrypts the data field of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取预签名URL接口
 * URL: /df/api/exchange/v1/generatePreSignedUrl
 */
class PreSignedUrlRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/generatePreSignedUrl"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
