package com.hy.trading.base.network.bean;

/**
 * The server's answer: {"code": 200, "msg": "", "data": ...}.
 */
public class ResponseBean {
    private int code;
    private String msg = "";
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
