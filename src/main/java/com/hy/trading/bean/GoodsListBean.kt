package com.hy.trading.bean

/**
 * 商品列表
 */
class GoodsListBean
