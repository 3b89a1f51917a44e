package com.sq.sdkhotfix.bean;

/**
 * @description: 热修复签名基类，继承签名需实现getHotFixSign()方法
 */
public abstract class BaseHotFixSign {
    /**
     * 获取热修复签名
     * @return 签名字符串
     */
    public abstract String getHotFixSign();
}
