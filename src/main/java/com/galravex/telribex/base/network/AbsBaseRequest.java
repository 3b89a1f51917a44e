/*
 * Subclasses supply a base URL and a path, and each send method turns a caller's parameter map
 * into a signed, usually RSA-wrapped request through HttpRequestHelper, adding common headers
 * before it is enqueued. A response adapter is built for each call. It turns transport failures
 * and parse errors into ResponseBean failures with local negative codes, passes the body through
 * decryptResponseSource, and converts the JSON using the registered CallBack as the type
 * reference. Parsed beans go to onRequestSuccess or onRequestDefeat according to HttpUtil's check
 * of their code. setCallBack must be called before sending, because without a callback no adapter
 * is created.
 */
package com.galravex.telribex.base.network;

import android.text.TextUtils;

import com.mitenia.HttpUtil;
import com.mitenia.Response;
import com.mitenia.json.JsonConverter;
import com.mitenia.json.TypeReference;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.sdk.helper.AppConfig;

/**
 * Http请求基类
 */
public abstract class AbsBaseRequest {

    /**
     * Codes put into a ResponseBean: -1 when the transport reports failure with code 0, and -2
     * when decrypting or parsing the body throws.
     */
    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;
    private static final int DEFEAT_CODE_DATA_ERROR = -2;

    private boolean decodeData = true;

    private final HttpRequestHelper mHttpRequestHelper;
    /**
     * The adapter reads this field when the response arrives, not when the request is sent. A
     * callback swapped in between therefore receives the earlier request's result.
     */
    private CallBack mCallBack;

    public AbsBaseRequest() {
        mHttpRequestHelper = new HttpRequestHelper();
    }

    /**
     * Any code other than the two local ones gets an empty message. For example, a non-zero
     * failure code such as 500 coming from onFailure is passed through unchanged with msg "".
     */
    private void callRequestDefeat(int code) {
        if (mCallBack == null) {
            return;
        }
        final ResponseBean d = new ResponseBean();
        d.setCode(code);
        final String msg;
        if (code == DEFEAT_CODE_REQUEST_ERROR) {
            msg = "请求失败";
        } else if (code == DEFEAT_CODE_DATA_ERROR) {
            msg = "数据异常";
        } else {
            msg = "";
        }
        d.setMsg(msg);
        mCallBack.onRequestDefeat(d);
    }

    /**
     * A new map is built on every call, so the header-taking overloads can putAll into it freely.
     * X-token is added only when a login result exists, and it is sent as "" when that result's
     * token is null.
     */
    private Map<String, String> getCommonHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("x-Appid", AppConfig.appId);
        map.put("sdk-version", "3.0.2");
        if (AppConfig.loginResult != null) {
            map.put("X-token", AppConfig.loginResult.getToken() == null ? "" : AppConfig.loginResult.getToken());
        }
        return map;
    }

    private com.mitenia.CallBack newURLHttpCallBack() {
        if (mCallBack == null) {
            return null;
        }
        return new com.mitenia.CallBack() {
            @Override
            public void onFailure(int code, String msg, Throwable e) {
                // Code 0 is replaced by -1 so the listener never sees a zero failure code. Any
                // non-zero code is passed through as is.
                AbsBaseRequest.this.callRequestDefeat(code == 0 ? DEFEAT_CODE_REQUEST_ERROR : code);
            }

            @Override
            public void onResponse(Response response) {
                if (mCallBack == null) {
                    return;
                }
                String body = response.body;
                // An empty body skips decryption and parsing and is reported as a success that
                // carries only the HTTP code.
                if (TextUtils.isEmpty(body)) {
                    final ResponseBean d = new ResponseBean();
                    d.setCode(response.code);
                    mCallBack.onRequestSuccess(d);
                    return;
                }
                try {
                    // 解密后解析
                    final Object ob = JsonConverter.jsonToObject(decryptResponseSource(body), mCallBack);
                    // A parsed value that is not a ResponseBean goes straight to success with no
                    // code check.
                    if (ob instanceof ResponseBean) {
                        final ResponseBean d = (ResponseBean<?>) ob;
                        if (HttpUtil.isSucceedRequestWithCode(d.getCode())) {
                            mCallBack.onRequestSuccess(d);
                        } else {
                            mCallBack.onRequestDefeat(d);
                        }
                    } else {
                        mCallBack.onRequestSuccess(ob);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AbsBaseRequest.this.callRequestDefeat(DEFEAT_CODE_DATA_ERROR);
                }
            }
        };
    }

    /**
     * 设置请求回调
     */
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 设置基础URL
     */
    public abstract String setBaseUrl();

    /**
     * 设置URL
     */
    public abstract String setUrl();

    private String url() {
        // The two parts are joined as is, so any separating slash must come from one of them.
        return setBaseUrl() + setUrl();
    }

    /**
     * 设置请求Headers
     */
    public Map<String, String> addRequestHeaders() {
        // Returns null by default, so the methods that use this hook send none of the common
        // headers unless a subclass overrides it.
        return null;
    }

    /**
     * 返回的数据源解密
     */
    public String decryptResponseSource(String newResponseSource) {
        // Returns its input unchanged by default. Overrides run before JSON parsing of every
        // non-empty body.
        return newResponseSource;
    }

    /**
     * The caller's map is modified in place, so it must be non-null and mutable. An empty path
     * returns silently, with no callback. After onHandleParams the outgoing map holds only
     * rsa_params.
     */
    public void sendGetRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), params, getCommonHeaders());
    }

    public void sendPostRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), params, getCommonHeaders());
    }

    public void sendPostJsonRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), params, getCommonHeaders());
    }

    /**
     * The map is signed but not encrypted, so the JSON body carries the original keys plus
     * timestamp and sign.
     */
    public void sendPostJsonRequestWithoutRSA(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParamsWithoutRSA(params);
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), params, getCommonHeaders());
    }

    public void sendPutRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);
        mHttpRequestHelper.sendPutRequest(url(), newURLHttpCallBack(), params, getCommonHeaders());
    }

    /**
     * 请求头自定义
     */
    public void sendPutJsonRequest(Map<String, Object> params) {
        // Unlike the other JSON sends, this one skips the empty-path check, the timestamp, signing
        // and the common headers.
        mHttpRequestHelper.sendPutJsonRequest(url(), newURLHttpCallBack(), params, addRequestHeaders());
    }

    public void sendPostJsonThreeRequest(Map<String, Object> params) {
        // addParams3 returns the map unchanged, so params are sent unsigned, with only the
        // subclass headers.
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), mHttpRequestHelper.addParams3(params), addRequestHeaders());
    }

    public void sendPostRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);

        Map<String, String> common = getCommonHeaders();
        // The caller's headers are merged last, so they override common ones with the same key,
        // such as X-token.
        if (headers != null && !headers.isEmpty()) {
            common.putAll(headers);
        }

        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), params, common);
    }

    public void sendPostJsonRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);

        Map<String, String> common = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) {
            common.putAll(headers);
        }

        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), params, common);
    }

    public void sendPutRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);

        Map<String, String> common = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) {
            common.putAll(headers);
        }

        mHttpRequestHelper.sendPutRequest(url(), newURLHttpCallBack(), params, common);
    }

    /**
     * 添加header
     */
    public void sendGetRequest(Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);

        Map<String, String> common = getCommonHeaders();
        if (headers != null && !headers.isEmpty()) {
            common.putAll(headers);
        }

        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), params, common);
    }

    /**
     * 上传文件
     */
    public void sendAliYunFilePostRequest(Map<String, Object> params, File file) {
        // There is no path check here. The helper itself drops the request when params is null or
        // empty or file is null.
        mHttpRequestHelper.sendPostFileRequest(url(), newURLHttpCallBack(), params, "file", file, addRequestHeaders());
    }

    /**
     * PUT上传文件
     */
    public void sendAliYunFilePutRequest(File file) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        // The file is sent with no params, signing or headers.
        mHttpRequestHelper.sendPutFileRequest(url(), file, newURLHttpCallBack());
    }

    public void sendGetRequest(Map<String, Object> params, int connectTimeOut, int readTimeOut) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        params.put("timestamp", System.currentTimeMillis() / 1000L);
        params = mHttpRequestHelper.onHandleParams(params);
        // The timeouts apply to this request only, while the shared client keeps its own defaults.
        mHttpRequestHelper.sendGetRequest(url(), newURLHttpCallBack(), params, getCommonHeaders(), connectTimeOut, readTimeOut);
    }

    /**
     * Extends TypeReference so the type argument given where an instance is created tells
     * JsonConverter what to build. Both handlers do nothing unless overridden.
     */
    public static class CallBack<T> extends TypeReference<T> {
        public void onRequestDefeat(ResponseBean bean) {
        }

        public void onRequestSuccess(T data) {
        }
    }

}
