package com.hy.trading.bean

/**
 * 商品详情
 */
class CommodityInfoBean
