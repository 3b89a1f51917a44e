package com.sq.sdkhotfix.listener;

import com.sq.sdkhotfix.consts.SdkHotFixEventCode;

/**
 * 热更加载过程的回调
 */
public interface IHotFixListener {

    void onFixed(SdkHotFixEventCode code, String msg);

    /**
     * 加载补丁 so 之前回调，返回 false 表示准备失败
     */
    boolean onLoadReadySo();
}
