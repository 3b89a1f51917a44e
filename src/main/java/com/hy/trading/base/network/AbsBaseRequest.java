/*
 * Base for HTTP requests whose subclasses supply a base URL and a path, joined by plain
 * concatenation. Most send methods mutate the caller's params by adding a Unix-seconds timestamp,
 * pass them through HttpRequestHelper, build the common headers, wrap mCallBack in a Marker and
 * hand all of it to the helper. A reply with an empty body is judged by its HTTP status. Any other
 * body goes through decryptResponseSource, is parsed into a ResponseBean and is routed by the
 * bean's own code. setCallBack has to come before a send, because the Marker is built at send
 * time.
 */
package com.hy.trading.base.network;

import android.text.TextUtils;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.core.AppContext;
import app.core.UserSession;
import net.jalvovia.Marker;
import net.jalvovia.Response;
import net.jalvovia.json.JsonConverter;
import app.http.i.HttpCallBack;

/**
 * 描述：网络请求的基类
 */
public abstract class AbsBaseRequest {

    /**
     * 回调
     */
    public CallBack mCallBack;

    private boolean decodeData = true;

    /**
     * One helper per request object; every send method routes its params and the request through
     * it.
     */
    private final HttpRequestHelper mHttpRequestHelper = new HttpRequestHelper();

    /**
     * Call this before any send method: newURLHttpCallBack returns no Marker if mCallBack is null
     * then, and the Marker reads mCallBack again on each response, so clearing it later suppresses
     * delivery.
     */
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 设置url
     */
    public abstract String setUrl();

    /**
     * 设置BaseUrl
     */
    public abstract String setBaseUrl();

    /**
     * 请求失败校验 - 请求错误
     */
    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;

    /**
     * 请求失败校验 - 数据错误
     */
    private static final int DEFEAT_CODE_DATA_ERROR = -2;

    /**
     * A no-op default; subclasses override only the outcomes they need. Success receives the
     * parsed ResponseBean typed as Object.
     */
    public static class CallBack extends HttpCallBack<Object> {
        @Override
        public void onRequestDefeat(ResponseBean data) {
        }

        @Override
        public void onRequestSuccess(Object data) {
        }
    }

    /**
     * 请求失败
     *
     * @param code 错误代码
     */
    public final void callRequestDefeat(int code) {
        // Without a callback there is nowhere to report, so no bean is built.
        if (mCallBack == null) return;
        ResponseBean bean = new ResponseBean();
        bean.setCode(code);

        // Only the two local codes get a message; any other code, such as a non-zero state passed
        // through from onFailure, gets an empty message.
        String msg = "";
        if (code == DEFEAT_CODE_REQUEST_ERROR) msg = "请求失败";
        else if (code == DEFEAT_CODE_DATA_ERROR) msg = "数据异常";
        bean.setMsg(msg);

        mCallBack.onRequestDefeat(bean);
    }

    /**
     * Returns null when no CallBack is set. The anonymous Marker reads the mCallBack field at
     * delivery time rather than capturing its value.
     */
    private Marker newURLHttpCallBack() {
        Marker callBack = null;
        if (mCallBack != null) {
            callBack = new Marker() {
                @Override
                public void onFailure(int state, String msg, Throwable e) {
                    // 请求错误
                    int requestCode = DEFEAT_CODE_REQUEST_ERROR;
                    // A non-zero state replaces the generic -1, so state 503 reaches the callback
                    // as code 503 with an empty message.
                    if (state != 0) requestCode = state;
                    callRequestDefeat(requestCode);
                }

                @Override
                public void onResponse(Response response) {
                    if (mCallBack == null) return;
                    try {
                        ResponseBean bean;
                        // An empty body is judged by HTTP status: 204 yields a success bean with
                        // code 200, while 404 yields a failure bean carrying 404.
                        if (TextUtils.isEmpty(response.body)) {
                            bean = new ResponseBean();
                            bean.setCode(response.code < 400 ? 200 : response.code);
                        } else {
                            // Subclasses can transform the raw body through decryptResponseSource
                            // before JSON parsing; the base leaves it unchanged.
                            bean = JsonConverter.jsonToObject(decryptResponseSource(response.body), ResponseBean.class);
                        }
                        // Success depends on the bean's code, not the HTTP status, so an HTTP 200
                        // reply whose body code is 401 goes to onRequestDefeat.
                        if (bean.getCode() == 200) {
                            mCallBack.onRequestSuccess(bean);
                        } else {
                            mCallBack.onRequestDefeat(bean);
                        }
                    } catch (Exception e) {
                        // Parse failures and exceptions thrown inside the callbacks end up here:
                        // an HTTP status of 400 or more is reported as itself, anything else as
                        // -2.
                        callRequestDefeat(response.code >= 400 ? response.code : DEFEAT_CODE_DATA_ERROR);
                    }
                }
            };
        }
        return callBack;
    }

    /**
     * The timestamp is whole seconds, so 1700000000123 ms becomes 1700000000. A blank path returns
     * silently without invoking any callback.
     */
    public void sendPostRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) return;

        params.put("timestamp", (System.currentTimeMillis() / 1000));

        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Map<String, String> headers = getCommonHeaders();
        Marker callBack = newURLHttpCallBack();

        mHttpRequestHelper.sendPostRequest(url(), callBack, paramsNew, headers);
    }

    /**
     * Extra headers are merged after the common ones, so a key such as X-Env in otherHeaders
     * overrides the common value.
     */
    public void sendPostRequest(Map<String, Object> params, Map<String, String> otherHeaders) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);

        Map<String, String> requestHeaders = getCommonHeaders();
        if (otherHeaders != null && !otherHeaders.isEmpty()) {
            requestHeaders.putAll(otherHeaders);
        }
        Marker callBack = newURLHttpCallBack();

        mHttpRequestHelper.sendPostRequest(url(), callBack, paramsNew, requestHeaders);
    }

    /**
     * Same pipeline as the POST variant, handed to the helper's GET sender.
     */
    public void sendGetRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = getCommonHeaders();
        mHttpRequestHelper.sendGetRequest(url(), callBack, paramsNew, headers);
    }

    public void sendGetRequest(Map<String, Object> params, Map<String, String> otherHeaders) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> requestHeaders = getCommonHeaders();
        if (otherHeaders != null && !otherHeaders.isEmpty()) {
            requestHeaders.putAll(otherHeaders);
        }
        mHttpRequestHelper.sendGetRequest(url(), callBack, paramsNew, requestHeaders);
    }

    /**
     * Both timeouts pass unchanged to the helper, which defines their units.
     */
    public void sendGetRequest(Map<String, Object> params, int connectTimeOut, int readTimeOut) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = getCommonHeaders();
        mHttpRequestHelper.sendGetRequest(url(), callBack, paramsNew, headers, connectTimeOut, readTimeOut);
    }

    /**
     * Same pipeline as the POST variant, handed to the helper's PUT sender.
     */
    public void sendPutRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = getCommonHeaders();
        mHttpRequestHelper.sendPutRequest(url(), callBack, paramsNew, headers);
    }

    public void sendPutRequest(Map<String, Object> params, Map<String, String> otherHeaders) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> requestHeaders = getCommonHeaders();
        if (otherHeaders != null && !otherHeaders.isEmpty()) {
            requestHeaders.putAll(otherHeaders);
        }
        mHttpRequestHelper.sendPutRequest(url(), callBack, paramsNew, requestHeaders);
    }

    /**
     * A fresh map is built on each call, so merging otherHeaders never leaks into later requests.
     * X-Env is "gray" only when loggedIn is non-null and true; null or false send an empty value.
     */
    private Map<String, String> getCommonHeaders() {
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("X-AppId", AppContext.appId);
        requestHeaders.put("X-ToKen", UserSession.token);
        requestHeaders.put("X-PTJYH-SDK-Version", "1.7.5.1");
        Boolean loggedIn = UserSession.loggedIn;
        String XEnv = "";
        if (loggedIn != null && loggedIn) {
            XEnv = "gray";
        }
        requestHeaders.put("X-Env", XEnv);
        return requestHeaders;
    }

    /**
     * Unlike most senders, this one skips the path check, the timestamp and onHandleParams, and
     * takes its headers from addRequestHeaders rather than getCommonHeaders.
     */
    public void sendPutJsonRequest(Map<String, Object> params) {
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = addRequestHeaders();
        mHttpRequestHelper.sendPutJsonRequest(url(), callBack, params, headers);
    }

    public void sendPostJsonRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = getCommonHeaders();
        mHttpRequestHelper.sendPostJsonRequest(url(), callBack, paramsNew, headers);
    }

    /**
     * Identical to sendPostJsonRequest except that params go through onHandleParamsWithoutRSA
     * instead of onHandleParams.
     */
    public void sendPostJsonRequestWithoutRSA(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParamsWithoutRSA(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = getCommonHeaders();
        mHttpRequestHelper.sendPostJsonRequest(url(), callBack, paramsNew, headers);
    }

    public void sendPostJsonRequest(Map<String, Object> params, Map<String, String> otherHeaders) {
        if (TextUtils.isEmpty(setUrl())) return;
        params.put("timestamp", (System.currentTimeMillis() / 1000));
        Map<String, Object> paramsNew = mHttpRequestHelper.onHandleParams(params);
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = getCommonHeaders();
        if (otherHeaders != null && !otherHeaders.isEmpty()) {
            headers.putAll(otherHeaders);
        }
        mHttpRequestHelper.sendPostJsonRequest(url(), callBack, paramsNew, headers);
    }

    /**
     * Params go through addParams3 without a timestamp, and the headers come from the
     * addRequestHeaders hook.
     */
    public void sendPostJsonThreeRequest(Map<String, Object> params) {
        Marker callBack = newURLHttpCallBack();
        Map<String, Object> paramsNew = mHttpRequestHelper.addParams3(params);
        mHttpRequestHelper.sendPostJsonRequest(url(), callBack, paramsNew, addRequestHeaders());
    }


    //上传单个文件
    public void sendAliYunFilePostRequest(Map<String, Object> params, File file) {
        // Params are sent as given alongside the file under the form field name "file", with no
        // timestamp or path check.
        Marker callBack = newURLHttpCallBack();
        Map<String, String> headers = addRequestHeaders();
        mHttpRequestHelper.sendPostFileRequest(url(), callBack, params, "file", file, headers);
    }

    /**
     * file上传到阿里云
     *
     * @param file 上传资源
     */
    public void sendAliYunFilePutRequest(File file) {
        // Only the URL, the file and the callback reach the helper; no params or headers are sent.
        if (TextUtils.isEmpty(setUrl())) return;
        Marker callBack = newURLHttpCallBack();
        mHttpRequestHelper.sendPutFileRequest(url(), file, callBack);
    }

    /**
     * video文件上传到阿里云
     *
     * @param file 上传资源
     */
    public void sendAliYunVideoPutRequest(File file) {
        // Same as the file put, but through the helper's video sender.
        if (TextUtils.isEmpty(setUrl())) return;
        Marker callBack = newURLHttpCallBack();
        mHttpRequestHelper.sendPutVideoRequest(url(), file, callBack);
    }

    /**
     * The string is handed to the helper's Base64 put variant rather than read as a File here.
     */
    public void sendAliYunFilePutRequest(String uri) {
        if (TextUtils.isEmpty(setUrl())) return;
        Marker callBack = newURLHttpCallBack();
        mHttpRequestHelper.sendPutFileRequestForBase64(url(), uri, callBack);
    }

    /**
     * Plain concatenation: base "B/" and path "p" give "B/p", so exactly one side must supply the
     * joining slash.
     */
    private String url() {
        return setBaseUrl() + setUrl();
    }

    /**
     * Subclass hook. The base returns null, and that null is what the helper receives as headers
     * from the put-JSON, three-param and file-post senders unless a subclass overrides this.
     */
    public Map<String, String> addRequestHeaders() {
        return null;
    }

    /**
     * Applied to every non-empty response body before JSON parsing; the base returns the body
     * unchanged.
     */
    public String decryptResponseSource(String responseSource) {
        return responseSource;
    }
}
