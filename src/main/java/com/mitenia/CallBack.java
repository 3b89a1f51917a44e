package com.mitenia;

/**
 * An asynchronous callback interface
 */
public interface CallBack {

    /**
     * Callback on failed request
     */
    void onFailure(int errorCode, String errorMessage, Throwable e);

    /**
     * Callback on successful request
     */
    void onResponse(Response response);
}
