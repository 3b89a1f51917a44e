package com.zallevan.client.request.cpc;

/** One CPC API family on com.sq.api: the key of its ApiConfig and how that config is built. */
public interface ApiReq {

    String getApiName();

    void initApiConfig(boolean isFirstSet);
}
