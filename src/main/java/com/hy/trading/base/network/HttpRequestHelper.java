package com.hy.trading.base.network;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.core.AppContext;
import app.core.FileReadTask;
import app.core.RsaCipher;
import net.jalvovia.FormBody2;
import net.jalvovia.HttpClient;
import net.jalvovia.JsonBody2;
import net.jalvovia.Marker;
import net.jalvovia.Request;
import net.jalvovia.RequestBody2;

/**
 * Sends the trading SDK's requests on the net.jalvovia client: signs the params, RSA-encrypts them
 * as rsa_params, and retries a failed main host on the standby hosts (StandbyDomainInterceptor).
 */
public class HttpRequestHelper {
    public static HttpClient mHttpClient;

    public static void init() {
        if (mHttpClient == null) {
            mHttpClient = new HttpClient.Builder().addInterceptor(new StandbyDomainInterceptor()).build();
        }
    }

    /** sign = md5 of the params sorted by key as k=v joined by '&', followed by the app key. */
    static String sign(Map<String, Object> params) {
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || "sign".equals(e.getKey())) continue;
            source.append(source.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        source.append(AppContext.appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public Map<String, Object> onHandleParamsWithoutRSA(Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            params.put("sign", sign(params));
        }
        return params;
    }

    public Map<String, Object> onHandleParams(Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            params.put("sign", sign(params));
            Map<String, Object> sendRequestMap = new HashMap<>();
            sendRequestMap.put("rsa_params", RsaCipher.getInstance().encrypt(new JSONObject(params).toString()));
            return sendRequestMap;
        }
        return params;
    }

    public Map<String, Object> addParams3(Map<String, Object> params) {
        return params;
    }

    private void send(Request.Builder builder, Marker callBack) {
        init();
        mHttpClient.enqueue(builder.build(), callBack);
    }

    public void sendGetRequest(String url, Marker callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) return;
        send(new Request.Builder().url(url).addHeader(headers).get(params), callBack);
    }

    public void sendGetRequest(String url, Marker callBack, Map<String, Object> params, Map<String, String> headers,
                               int connectTimeOut, int readTimeOut) {
        if (TextUtils.isEmpty(url)) return;
        send(new Request.Builder().url(url).addHeader(headers).get(params)
                .connectTimeOut(connectTimeOut).readTimeOut(readTimeOut), callBack);
    }

    public void sendPostRequest(String url, Marker callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) return;
        send(new Request.Builder().url(url).addHeader(headers)
                .post(new FormBody2.Builder().addParameter(params).build()), callBack);
    }

    public void sendPutRequest(String url, Marker callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) return;
        send(new Request.Builder().url(url).addHeader(headers)
                .put(new FormBody2.Builder().addParameter(params).build()), callBack);
    }

    public void sendPostJsonRequest(String url, Marker callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) return;
        send(new Request.Builder().url(url).addHeader(headers)
                .post(new JsonBody2.Builder().addParameter(params).build()), callBack);
    }

    public void sendPutJsonRequest(String url, Marker callBack, Map<String, Object> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) return;
        send(new Request.Builder().url(url).addHeader(headers)
                .put(new JsonBody2.Builder().addParameter(params).build()), callBack);
    }

    /** multipart/form-data POST of the params and one file. */
    public void sendPostFileRequest(String url, Marker callBack, Map<String, Object> params, String fileKey, File file,
                                    Map<String, String> headers) {
        if (TextUtils.isEmpty(url) || file == null) return;
        new FileReadTask(new FileReadTask.FileReadCallback() {
            @Override
            public void onSuccess(byte[] data) {
                String boundary = "----jalvovia" + System.currentTimeMillis();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StringBuilder head = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, Object> e : params.entrySet()) {
                        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                                .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
                    }
                }
                head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileKey)
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8), 0, head.toString().getBytes(StandardCharsets.UTF_8).length);
                out.write(data, 0, data.length);
                byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                out.write(tail, 0, tail.length);
                send(new Request.Builder().url(url).addHeader(headers).post(new RequestBody2.Builder()
                        .contentType("multipart/form-data; boundary=" + boundary).addParameter(out.toByteArray()).build()), callBack);
            }

            @Override
            public void onError(String error) {
                if (callBack != null) callBack.onFailure(0, error, null);
            }
        }).execute(file);
    }

    private void putBytes(String url, byte[] data, String contentType, Marker callBack) {
        send(new Request.Builder().url(url)
                .put(new RequestBody2.Builder().contentType(contentType).addParameter(data).build()), callBack);
    }

    private void putFile(String url, File file, String contentType, Marker callBack) {
        if (TextUtils.isEmpty(url) || file == null) return;
        new FileReadTask(new FileReadTask.FileReadCallback() {
            @Override
            public void onSuccess(byte[] data) {
                putBytes(url, data, contentType, callBack);
            }

            @Override
            public void onError(String error) {
                if (callBack != null) callBack.onFailure(0, error, null);
            }
        }).execute(file);
    }

    /** PUT of an image file to a pre-signed URL. */
    public void sendPutFileRequest(String url, File file, Marker callBack) {
        putFile(url, file, "image/jpeg", callBack);
    }

    /** PUT of a video file to a pre-signed URL. */
    public void sendPutVideoRequest(String url, File file, Marker callBack) {
        putFile(url, file, "video/mp4", callBack);
    }

    /** PUT of an image given as base64 (with or without its data: prefix) to a pre-signed URL. */
    public void sendPutFileRequestForBase64(String url, String uri, Marker callBack) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(uri)) return;
        putBytes(url, Base64.decode(uri.substring(uri.indexOf(',') + 1), Base64.DEFAULT), "image/jpeg", callBack);
    }
}
