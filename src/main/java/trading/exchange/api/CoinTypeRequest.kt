package trading.exchange.api

import app.core.ApiConfig

/**
 * 币种类型接口
 * URL: /pb/api/exchange/v1/coinType
 *
 * data 字段通过 RsaCipher 解密。
 */
class CoinTypeRequest : BaseExchangeRequest() {

    /**
     * The pb-prefixed path is still served from ApiConfig.exchangeUrl.
     */
    override fun setUrl(): String {
        return "/pb/api/exchange/v1/coinType"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
