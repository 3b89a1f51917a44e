/*
 * Wraps a parsed API reply: a string status code, message fields, typed data and the raw
 * HttpResponse it came from.
 */
package com.sq.api;

import android.text.TextUtils;

import com.sq.api.core.HttpResponse;
import com.sq.api.util.NumberUtil;

public class HttpResult<T> {

    public String code;
    public String msgCode;
    public String message;
    public String msg;
    public T data;
    public boolean success;
    public HttpResponse httpResponse;


    public String getCode() {
        return code;
    }

    /**
     * Parsing is delegated to NumberUtil.parseInt, with 400 as its second argument.
     */
    public int getCodeInt() {
        return NumberUtil.parseInt(code, 400);
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * String concatenation turns a null Integer into the text "null", which isSuccess treats as
     * failure.
     */
    public void setCode(Integer code) {
        this.code = code + "";
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    /**
     * Falls back to msg when message is null or empty, so either reply field name works.
     */
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            return msg;
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    /**
     * Recomputed from code on every call, which overwrites any value given to setSuccess. Only the
     * exact string "1" counts, so " 1" or "01" fail.
     */
    public boolean isSuccess() {
        success = "1".equals(code);
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
