package com.hy.trading.bean

/**
 * 上架商品列表
 */
class GoodsShelvesListBean
