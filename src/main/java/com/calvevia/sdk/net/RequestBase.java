package com.calvevia.sdk.net;

import java.util.Map;

/**
 * 一次请求的参数
 */
public class RequestBase {

    private Map<String, String> clientInfo;
    private String params;
    private String method = "GET";
    private String dataType;
    private String urlString;
    private int timeOut = 10000;

    public void setClientInfo(Map<String, String> clientInfo) {
        this.clientInfo = clientInfo;
    }

    public Map<String, String> getClientInfo() {
        return clientInfo;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getTimeOut() {
        return timeOut;
    }
}
