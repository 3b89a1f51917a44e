/*
 * Turns one request description into a sent HTTP call and its response. A Builder holds path,
 * method, headers, body and sign options. execute merges these with an ApiConfig into an
 * HttpRequest, signs it, notifies the listener, logs it and sends it through the config's client
 * or the shared one. The signer then post-processes the response before the listener is notified
 * and the response is logged. ApiManager.LogConfig controls log detail, and request IDs come from
 * a counter shared by all executors.
 */
package com.sq.api;

import android.text.TextUtils;

import com.sq.api.core.ByteArrayBody;
import com.sq.api.core.HttpClient;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.mimetype.MimeTypes;
import com.sq.api.core.util.LogUtils;
import com.sq.api.sign.ResponseProcessor;
import com.sq.api.sign.SignConfig;
import com.sq.api.sign.Signer;
import com.sq.api.util.UrlUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestExecutor {
    public static final String TAG = "StreamSdkE";

    /**
     * Static and atomic, so executors running on different threads still get distinct sequence
     * numbers.
     */
    public static final AtomicInteger REQUEST_COUNTER = new AtomicInteger(1);
    public Builder builder;
    public RequestListener listener;

    public RequestExecutor(Builder builder) {
        this.builder = builder;
        this.listener = Builder.getListener(builder);
    }

    /**
     * The body string is encoded as UTF-8 into a ByteArrayBody, while rawBody is passed separately
     * as the payload. Config headers are added before the builder's own, and Content-Type and
     * Accept are set last, after both maps.
     */
    private HttpRequest buildRequest(ApiConfig apiConfig) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setPayload(Builder.getRawBody(builder));
        String method = Builder.getMethod(builder);
        // A null or empty method becomes POST, so RequestSender requests, which never set one, are
        // POSTs. Other methods are upper-cased with Locale.ROOT, turning "get" into "GET" whatever
        // the device locale.
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        } else {
            method = method.toUpperCase(Locale.ROOT);
        }

        httpRequest.setMethod(method);
        httpRequest.setUrl(buildUrl(apiConfig.getBaseUrl(), Builder.getPath(builder)));
        httpRequest.putHeaders(apiConfig.getHeaders());
        httpRequest.putHeaders(Builder.getHeaders(builder));

        if (builder != null) {
            if (Builder.getBody(builder) != null) {
                httpRequest.setBody(new ByteArrayBody(Builder.getBody(builder).getBytes(StandardCharsets.UTF_8)));
            }
        }
        httpRequest.setHeader("Content-Type", MimeTypes.contentType("application/json"));
        httpRequest.setHeader("Accept", "application/json");
        return httpRequest;
    }


    public String buildUrl(String baseUrl, String path) {
        return UrlUtil.join(baseUrl, path);
    }

    /**
     * Returns null only when apiConfig is null; otherwise it returns the client's response with
     * the request attached.
     */
    public HttpResponse execute(ApiConfig apiConfig) {
        if (apiConfig == null) {
            LogUtils.e(TAG, "execute: apiConfig is null");
            return null;
        }
        // 构建请求
        HttpRequest httpRequest = buildRequest(apiConfig);
        // 签名
        Signer signer = apiConfig.getSigner();
        if (signer != null) {
            try {
                // A signing failure is printed and swallowed, so the request still goes out
                // without whatever the signer failed to add.
                signer.sign(httpRequest, apiConfig, Builder.getSignConfig(builder));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 生成请求ID
        String requestId = nextId();
        // 请求回调
        if (listener != null) {
            // Runs after signing, so the listener sees the final headers that will be sent.
            listener.onRequest(httpRequest);
        }
        logRequest(requestId, httpRequest);
        // 执行请求
        HttpResponse httpResponse = performRequest(apiConfig, httpRequest);
        httpResponse.setRequest(httpRequest);

        // Only signers that also implement ResponseProcessor get to inspect or change the
        // response, and this happens before the listener and the log see it.
        if (signer instanceof ResponseProcessor) {
            ((ResponseProcessor) signer).process(httpRequest, apiConfig, httpResponse);
        }
        // 响应回调
        if (listener != null) {
            listener.onResponse(httpResponse);
        }
        logResponse(requestId, httpResponse);
        // 返回结果
        return httpResponse;
    }

    /**
     * Logging is off while the LogConfig level is 0 or below. Once it is on, responseLevel picks
     * the detail: 0 gives only ID and URL, 1 adds headers, and 2 or more adds the body. With level
     * 1 and responseLevel 2, response headers and body are logged even though the request log
     * shows no body.
     */
    private void logResponse(String requestId, HttpResponse httpResponse) {
        if (ApiManager.LogConfig.getInstance().getLevel() <= 0) {
            return;
        }
        try {
            StringBuilder builder = new StringBuilder(String.format("httpResult %s: %s", requestId, httpResponse.getUrl()));
            if (ApiManager.LogConfig.getInstance().getResponseLevel() >= 1) {
                builder.append("\n");
                builder.append(com.sq.api.core.util.HeaderUtil.format(httpResponse.getMultiMapHeaders()));
            }
            if (ApiManager.LogConfig.getInstance().getResponseLevel() >= 2) {
                builder.append("\n");
                builder.append(httpResponse.getBodyByteString());
            }
            LogUtils.d(TAG, builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses level both to switch logging on and to pick the detail: level 1 logs ID, URL and
     * headers, and level 2 or more also logs the body.
     */
    private void logRequest(String requestId, HttpRequest httpRequest) {
        if (ApiManager.LogConfig.getInstance().getLevel() <= 0) {
            return;
        }
        try {
            StringBuilder builder = new StringBuilder(String.format("httpRequest %s: %s", requestId, httpRequest.getUrl()));
            if (ApiManager.LogConfig.getInstance().getLevel() >= 1) {
                builder.append("\n");
                builder.append(com.sq.api.core.util.HeaderUtil.format(
                        httpRequest.getMultiMapHeaders()));
            }
            if (ApiManager.LogConfig.getInstance().getLevel() >= 2) {
                builder.append("\n");
                builder.append(httpRequest.getBodyByteString());
            }
            LogUtils.d(TAG, builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A client set on the config takes priority; otherwise the shared client from
     * HttpClientProvider is used.
     */
    private HttpResponse performRequest(ApiConfig apiConfig, HttpRequest httpRequest) {
        HttpClient httpClient = apiConfig.getHttpClient();
        if (httpClient == null) {
            httpClient = com.sq.api.core.HttpClientProvider.getInstance().getClient();
        }
        return httpClient.execute(httpRequest);
    }

    /**
     * For example, the third call in the process gets an ID starting with "3_".
     */
    public static String nextId() {
        //序列号从1开始,每次执行后加1
        //ID为: 序号_毫秒时间戳
        return REQUEST_COUNTER.getAndIncrement() + "_" + System.currentTimeMillis();
    }

    /**
     * Only headers, path and body have chained setters; method, rawBody, listener and signConfig
     * must be assigned through the public fields. The static getters read these fields for
     * RequestExecutor.
     */
    public static class Builder {
        public String method;
        /**
         * Starts empty. headers(...) replaces the map rather than merging into it, and
         * RequestSender's shorter send overload passes null here.
         */
        public Map<String, String> headers = new LinkedHashMap<>();
        public String path;
        public String body;
        public Object rawBody;
        public RequestListener listener;
        public SignConfig signConfig;

        public static String getMethod(Builder builder) {
            return builder.method;
        }

        public static Map getHeaders(Builder builder) {
            return builder.headers;
        }

        public static RequestListener getListener(Builder builder) {
            return builder.listener;
        }

        public static String getPath(Builder builder) {
            return builder.path;
        }

        public static SignConfig getSignConfig(Builder builder) {
            return builder.signConfig;
        }

        public static Object getRawBody(Builder builder) {
            return builder.rawBody;
        }

        public static String getBody(Builder builder) {
            return builder.body;
        }


        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public RequestExecutor build() {
            return new RequestExecutor(this);
        }


    }

    /**
     * Both callbacks run on the thread that calls execute, which is a background thread when the
     * request goes through RequestSender.
     */
    public interface RequestListener {
        void onRequest(HttpRequest request);

        void onResponse(HttpResponse response);
    }
}
