/*
 * Targets /df/api/exchange/v1/checkConsignmentSwitch on ApiConfig.exchangeUrl, and
 * BaseExchangeRequest decrypts the data field of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 检查寄售开关接口
 * URL: /df/api/exchange/v1/checkConsignmentSwitch
 *
 * data 字段通过 RsaCipher 解密。
 */
class CheckConsignmentSwitchRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/checkConsignmentSwitch"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
