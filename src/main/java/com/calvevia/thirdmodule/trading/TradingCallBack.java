package com.calvevia.thirdmodule.trading;

/**
 * 交易（兑换商城）结果回调：交易页面交给游戏的数据
 */
public interface TradingCallBack {

    void onTradingResult(String dataJson);
}
