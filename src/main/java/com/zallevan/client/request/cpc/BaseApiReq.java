package com.zallevan.client.request.cpc;

import android.os.Bundle;
import android.text.TextUtils;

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
import java.util.UUID;

/** Base of the CPC API families (open API, speed shield): signed JSON requests through com.sq.api. */
public abstract class BaseApiReq implements ApiReq {
    public static String TAG = "BaseApiReq";

    public String serverDomain;
    public Map<String, String> headers = new HashMap<>();

    /** Gives the request a trace id (kept in the params) and sends it in the header HttpGreyRolloutCtrl names. */
    public void prepareRequest(Bundle params) {
        String traceId = params == null ? null : params.getString("traceId");
        if (TextUtils.isEmpty(traceId)) {
            traceId = UUID.randomUUID().toString();
            if (params != null) {
                params.putString("traceId", traceId);
            }
        }
        headers.put("cp-request-traceid", traceId);
    }

    public ApiConfig getApiConfig() {
        ApiConfig apiConfig = ApiManager.getInstance().getApiConfig(getApiName());
        if (apiConfig == null) {
            initApiConfig(HttpConfig.isFirstSet());
            apiConfig = ApiManager.getInstance().getApiConfig(getApiName());
        }
        return apiConfig;
    }

    public HttpResponse executeRequest(String path, Bundle params) {
        ApiConfig apiConfig = getApiConfig();
        if (apiConfig == null) {
            Log.info(TAG, "executeRequest apiConfig is null " + path);
            return null;
        }
        return new RequestExecutor.Builder().path(path).headers(headers).body(BundleUtil.toJson(params)).build().execute(apiConfig);
    }

    public Boolean enqueueRequest(String path, Bundle params, ResponseCallback callback) {
        ApiConfig apiConfig = getApiConfig();
        if (apiConfig == null) {
            Log.info(TAG, "enqueueRequest apiConfig is null " + path);
            return false;
        }
        RequestSender.send(apiConfig, path, BundleUtil.toJson(params), headers, callback);
        return true;
    }
}
