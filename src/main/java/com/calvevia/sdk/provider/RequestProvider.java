package com.calvevia.sdk.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * 一类服务端请求
 */
public interface RequestProvider<T> {

    void setUrl(String url);

    void startRequest(Map<String, Object> data, Callback<T> callback);

    T getData();

    interface Callback<T> {
        void onComplete(T data);

        void onFiled(int code, String msg, HashMap<String, Object> userInfo);
    }
}
