package com.calvevia.sdk.callback;

/**
 * 实名认证回调
 */
public interface RealNameCallBack {
}
