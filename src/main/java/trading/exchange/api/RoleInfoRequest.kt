package trading.exchange.api

import app.core.ApiConfig

/**
 * 角色信息接口
 * URL: /df/api/exchange/v1/roleInfo
 *
 * data 字段通过 RsaCipher 解密。
 */
class RoleInfoRequest : BaseExchangeRequest() {

    /**
     * The role info path is resolved against ApiConfig.exchangeUrl.
     */
    override fun setUrl(): String {
        return "/df/api/exchange/v1/roleInfo"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
