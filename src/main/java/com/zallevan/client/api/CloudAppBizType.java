/*
 * Launch business types, each holding the integer code that getValue returns, such as 21 for
 * NORMAL.
 */
package com.zallevan.client.api;

/**
 * description ： 定义业务类型
 */
public enum CloudAppBizType {
    NORMAL(21),
    WINDOCK(100), // 挂靠启动
    UBUNTU(101);

    public int bizType;

    CloudAppBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getValue() {
        return bizType;
    }
}
