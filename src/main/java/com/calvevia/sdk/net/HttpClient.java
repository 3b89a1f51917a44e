package com.calvevia.sdk.net;

import com.calvevia.sdk.utils.CharUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HttpURLConnection 执行一次请求；GET 的参数放在地址后，其余放在请求体
 */
public class HttpClient {

    /**
     * 返回 {状态码, 响应头, 响应体}
     */
    public Object[] execute(RequestBase request) throws IOException {
        boolean get = "GET".equalsIgnoreCase(request.getMethod());
        String params = request.getParams();
        String url = request.getUrlString();
        if (get && params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(request.getMethod().toUpperCase());
            conn.setConnectTimeout(request.getTimeOut());
            conn.setReadTimeout(request.getTimeOut());
            if (request.getClientInfo() != null) {
                for (Map.Entry<String, String> e : request.getClientInfo().entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (request.getDataType() != null) conn.setRequestProperty("Content-Type", request.getDataType());
            if (!get && params != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : CharUtils.inputStream2String(in);
            return new Object[]{status, String.valueOf(conn.getHeaderFields()), body};
        } finally {
            conn.disconnect();
        }
    }
}
