/*
 * Targets /df/api/exchange/v1/publishAccountCheck on ApiConfig.exchangeUrl, and
 * BaseExchangeRequest decrypts the data field of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 发布账号检查接口
 * URL: /df/api/exchange/v1/publishAccountCheck
 *
 * data 字段通过 RsaCipher 解密。
 */
class PublishAccountCheckRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/publishAccountCheck"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
