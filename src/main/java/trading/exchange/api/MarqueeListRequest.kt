package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取滚动消息接口
 * URL: /pb/api/exchange/v1/marqueeList
 *
 * data 字段通过 RsaCipher 解密。
 */
class MarqueeListRequest : BaseExchangeRequest() {

    /**
     * The marquee list is fetched from the exchange host.
     */
    override fun setUrl(): String {
        return "/pb/api/exchange/v1/marqueeList"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
