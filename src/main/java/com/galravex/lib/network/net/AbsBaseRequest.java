package com.galravex.lib.network.net;

import android.text.TextUtils;

import com.mitenia.HttpUtil;
import com.mitenia.Response;
import com.mitenia.json.JsonConverter;
import com.mitenia.json.TypeReference;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求基类
 */
public abstract class AbsBaseRequest {

    private static final int DEFEAT_CODE_REQUEST_ERROR = -1;
    private static final int DEFEAT_CODE_DATA_ERROR = -2;

    private final HttpRequestHelper mHttpRequestHelper;
    private CallBack mCallBack;

    public AbsBaseRequest() {
        mHttpRequestHelper = new HttpRequestHelper();
    }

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

    private com.mitenia.CallBack newURLHttpCallBack() {
        if (mCallBack == null) {
            return null;
        }
        return new com.mitenia.CallBack() {
            @Override
            public void onFailure(int code, String msg, Throwable e) {
                AbsBaseRequest.this.callRequestDefeat(code == 0 ? DEFEAT_CODE_REQUEST_ERROR : code);
            }

            @Override
            public void onResponse(Response response) {
                if (mCallBack == null) {
                    return;
                }
                String body = response.body;
                if (TextUtils.isEmpty(body)) {
                    final ResponseBean d = new ResponseBean();
                    d.setCode(response.code);
                    mCallBack.onRequestSuccess(d);
                    return;
                }
                try {
                    final Object ob = JsonConverter.jsonToObject(body, mCallBack);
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
        return setBaseUrl() + setUrl();
    }

    /**
     * 设置请求Headers
     */
    public Map<String, String> addRequestHeaders() {
        return null;
    }

    /**
     * 默认参数签名后表单请求
     */
    public void sendPostRequest() {
        sendPostRequest(new HashMap<>());
    }

    public void sendPostRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        mHttpRequestHelper.sendPostRequest(url(), newURLHttpCallBack(), mHttpRequestHelper.addParams(params), addRequestHeaders());
    }

    /**
     * 默认参数签名后json请求
     */
    public void sendPostJsonRequest(Map<String, Object> params) {
        if (TextUtils.isEmpty(setUrl())) {
            return;
        }
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), mHttpRequestHelper.addParams(params), addRequestHeaders());
    }

    /**
     * 参数原样json请求
     */
    public void sendPostJsonThreeRequest(Map<String, Object> params) {
        mHttpRequestHelper.sendPostJsonRequest(url(), newURLHttpCallBack(), mHttpRequestHelper.addParams3(params), addRequestHeaders());
    }

    /**
     * Protobuf格式请求，请求头自定义
     */
    public void sendPostProtobufRequest(byte[] protoBytes, Map<String, String> headers) {
        mHttpRequestHelper.sendPostProtobufRequest(url(), newURLHttpCallBack(), protoBytes, headers);
    }

    public static class CallBack<T> extends TypeReference<T> {
        public void onRequestDefeat(ResponseBean<?> bean) {
        }

        public void onRequestSuccess(T data) {
        }
    }

}
