package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.IoUtils;
import com.cylara.utils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpClientImpl extends NetRequest {

    public OkHttpClientImpl(boolean synchronous, String json) {
        super(synchronous, json);
    }

    @Override
    public NetRequest doGet(int timeout) {
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("GET", null);
            Request request = buildRequest(builder);
            if (debug) {
                Log.info("OkHttpClientImpl", this.toString());
            }
            response = NetRequest.getClient().newCall(request).execute();
            handleResponse(response);
        } catch (Exception e) {
            Log.error("OkHttpClientImpl", requestTag + e);
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(response);
        }
        return this;
    }

    @Override
    public NetRequest doPost(int timeout) {
        Response response = null;
        try {
            RequestBody body;
            if (TextUtils.isEmpty(postData)) {
                body = RequestBody.create(null, "");
            } else {
                MediaType mediaType = null;
                if (headers != null && headers.containsKey("Content-Type")) {
                    String[] parameters = headers.get("Content-Type").split(";");
                    mediaType = MediaType.parse(parameters[0]);
                } else {
                    mediaType = MediaType.parse("application/json");
                }
                body = RequestBody.create(mediaType, postData.getBytes());
            }

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("POST", body);
            builder.addHeader("Content-Length", String.valueOf(body.contentLength()));
            Request request = buildRequest(builder);
            if (debug) {
                String content = !TextUtils.isEmpty(postData)? postData : "";
                Log.info("OkHttpClientImpl", this.toString() + content);
            }
            response = NetRequest.getClient().newCall(request).execute();
            handleResponse(response);
        } catch (Exception e) {
            Log.error("OkHttpClientImpl", requestTag + e);
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(response);
        }
        return this;
    }

    private Request buildRequest(Request.Builder builder) {
        if (headers != null) {
            for (Map.Entry<String, String> it : headers.entrySet()) {
                String key = it.getKey();
                String value = it.getValue();
                builder.header(key, value);
            }
        }

        Request request = builder.build();
        requestTag = "[" + request.hashCode() + "]";
        description = requestTag + "[" + request.method() + "," + request.url() + "]";
        logHeaders(requestTag, request);
        return request;
    }

    private void handleResponse(final Response response) throws IOException {
        responseCode = response.code();
        response.headers().toMultimap();
        ResponseBody body = response.body();
        responseText = body != null? body.string() : "";
        if (debug) {
            Log.info("OkHttpClientImpl", requestTag + "[" + responseCode + "]" + responseText);
        }
    }

    public static void logHeaders(String prefix, final Request request) {
        if (debugHeaders) {
            Headers headers = request.headers();
            for (String key : headers.names()) {
                List<String> values = headers.values(key);
                String value = values== null || values.isEmpty()? "" : values.get(0);
                Log.info("OkHttpClientImpl", prefix + key + "=" + value);
            }
        }
    }
}
