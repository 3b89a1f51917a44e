/*
 * Commodity-detail requests report a parsed CommodityInfoBean, alongside BaseCallback's raw
 * success and error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.CommodityInfoBean

/**
 *商品详情请求结果
 */
interface CommodityInfoCallback : BaseCallback {
    fun commodityInfoSuccess(commodityInfoBean: CommodityInfoBean)
}
