/*
 * Enumerates the two SDK window kinds: main page and goods shelving page.
 */
package com.hy.trading;

public enum TradingSDKWindowType {
    mainWindow,//主页面
    goodsShelvesWindow//商品上下架页面
}
