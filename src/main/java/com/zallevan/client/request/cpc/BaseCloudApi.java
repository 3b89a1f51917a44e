package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiManager;
import com.sq.api.RequestExecutor;
import com.sq.api.RequestSender;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.sq.api.util.BundleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the CPC client-side APIs (share and room calls): posts a Bundle as JSON to a path of the
 * service whose ApiConfig is registered under getServiceName(), synchronously or with a callback.
 */
public abstract class BaseCloudApi {
    public String baseUrl;
    public HttpConfig.CloudEnv cloudEnv;
    public String appId;
    public Map<String, String> commonHeaders = new HashMap<>();

    public BaseCloudApi(String baseUrl, HttpConfig.CloudEnv cloudEnv, String appId) {
        this.baseUrl = baseUrl;
        this.cloudEnv = cloudEnv;
        this.appId = appId;
    }

    public abstract String getServiceName();

    /** With a callback the answer goes there and "" is returned; without one the answer's body is returned. */
    public String sendRequest(Bundle data, ResponseCallback callback, String path) {
        ApiConfig apiConfig = ApiManager.getInstance().getApiConfig(getServiceName());
        if (apiConfig == null) {
            Log.info(RequestLog.tag, "no api config for " + getServiceName() + ", " + path);
            return null;
        }
        String body = BundleUtil.toJson(data);
        if (callback != null) {
            RequestSender.send(apiConfig, path, body, commonHeaders, callback);
            return "";
        }
        HttpResponse response = new RequestExecutor.Builder().path(path).headers(commonHeaders).body(body).build().execute(apiConfig);
        return response == null ? null : response.getBodyByteString();
    }
}
