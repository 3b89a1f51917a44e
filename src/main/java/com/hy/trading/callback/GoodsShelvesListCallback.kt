/*
 * Shelved-goods list requests report a parsed GoodsShelvesListBean, alongside BaseCallback's raw
 * success and error hooks.
 */
package com.hy.trading.callback

import com.hy.trading.bean.GoodsShelvesListBean

/**
 *上架商品列表请求结果
 */
interface GoodsShelvesListCallback : BaseCallback {
    fun goodsShelvesListSuccess(goodsShelvesListBean: GoodsShelvesListBean)
}
