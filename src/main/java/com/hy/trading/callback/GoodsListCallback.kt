/*
 * Goods-list requests report a parsed GoodsListBean, alongside BaseCallback's raw success and
 * error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.GoodsListBean

/**
 *商品列表请求结果
 */
interface GoodsListCallback : BaseCallback {
    fun goodsListSuccess(goodsListBean: GoodsListBean)
}
