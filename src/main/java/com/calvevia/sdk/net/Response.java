package com.calvevia.sdk.net;

/**
 * 请求结果回调，在主线程执行
 */
public abstract class Response {

    public abstract void onSuccess(int status, String headers, String data);

    public abstract void onFailure(int code, String msg);
}
