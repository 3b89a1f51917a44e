/*
 * Targets /df/api/exchange/v1/closeConsignmentSwitch on ApiConfig.exchangeUrl, and
 * BaseExchangeRequest decrypts the data of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 关闭寄售功能接口
 * URL: /df/api/exchange/v1/closeConsignmentSwitch
 */
class CloseConsignmentSwitchRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/df/api/exchange/v1/closeConsignmentSwitch"
    }

    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
