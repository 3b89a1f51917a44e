/*
 * Targets /pb/api/user/v1/appParam on ApiConfig.userUrl, and BaseExchangeRequest decrypts the data
 * of successful replies.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 获取应用参数接口
 * URL: /pb/api/user/v1/appParam
 */
class AppParamRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/user/v1/appParam"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.userUrl
    }

}
