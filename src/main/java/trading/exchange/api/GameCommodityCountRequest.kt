/*
 * Targets /pb/api/exchange/v1/game/gameCommodityCount on ApiConfig.exchangeUrl, and
 * BaseExchangeRequest decrypts the data field of replies whose code matches successCode.
 */
package trading.exchange.api

import app.core.ApiConfig

/**
 * 游戏商品数量接口
 * URL: /pb/api/exchange/v1/game/gameCommodityCount
 *
 * data 字段通过 RsaCipher 解密。
 */
class GameCommodityCountRequest : BaseExchangeRequest() {

    override fun setUrl(): String {
        return "/pb/api/exchange/v1/game/gameCommodityCount"
    }
    override fun setBaseUrl(): String {
        return ApiConfig.exchangeUrl
    }

}
