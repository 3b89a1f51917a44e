/*
 * Describes one HTTP request and starts it. The Builder collects url, query parameters, headers,
 * tags, timeouts, method and body, and build folds the query parameters into the url to produce
 * the HttpUrl. execute and enqueue give the request an id from the client, fill unset timeouts
 * from the client defaults and run it through a new RealCall. execute returns the Response, while
 * enqueue returns at once and delivers the outcome to the callback. newBuilder copies a built
 * request back into a builder so it can be changed without touching the original's header lists.
 */
package com.mitenia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Request {

    public HttpUrl httpUrl;

    //仅供内部使用
    protected long requestId;

    /**
     * Zero means unset until startCall replaces it with the client's value.
     */
    public int connectTimeOutMillis;

    public int readTimeOutMillis;

    public String method;

    /**
     * Each header name maps to a list, so one name can carry several values.
     */
    public Map<String, List<String>> headers;

    public Map<Class<?>, Object> tags;

    public RequestBody requestBody;

    private Request(Builder builder) {
        this.httpUrl = builder.httpUrl;
        this.connectTimeOutMillis = builder.connectTimeOutMillis;
        this.readTimeOutMillis = builder.readTimeOutMillis;
        this.method = builder.method;
        this.headers = builder.headers;
        this.tags = builder.tags;
        this.requestBody = builder.requestBody;
        this.requestId = builder.requestId;
    }

    /**
     * Header lists are copied per key and the tag map is copied, but the body and the tag values
     * are shared with this request. url is left null, so build keeps the existing httpUrl instead
     * of recomputing it.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.method = this.method;
        builder.httpUrl = this.httpUrl;
        builder.connectTimeOutMillis = this.connectTimeOutMillis;
        builder.readTimeOutMillis = this.readTimeOutMillis;
        builder.headers = copyHeaders(this.headers);
        builder.tags = this.tags == null ? null : new HashMap<>(this.tags);
        builder.requestBody = this.requestBody;
        builder.requestId = this.requestId;
        return builder;
    }

    private static Map<String, List<String>> copyHeaders(Map<String, List<String>> source) {
        if (source == null) {
            return null;
        }
        Map<String, List<String>> copy = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : source.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    public Object getTag() {
        if (tags == null) {
            return null;
        }
        // Tags added without a type are stored under Object.class, which is the key read here.
        return tags.get(Object.class);
    }

    public Object getTag(Class<?> clazz) {
        if (clazz == null || tags == null) {
            return null;
        }

        return tags.get(clazz);
    }

    protected List<String> getHeader(String key) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        return headers.get(key);
    }

    protected Response execute(URLHttpClient httpClient) {
        return startCall(httpClient, null, false);
    }

    protected void enqueue(URLHttpClient httpClient, CallBack callback) {
        startCall(httpClient, callback, true);
    }

    private Response startCall(URLHttpClient httpClient, CallBack callback, boolean isEnqueue) {
        HttpUtil.checkThrowNullPointException(httpClient, "URLHttpClient is null");

        //设置请求的对象id
        this.requestId = httpClient.requestIdAtomic.getAndIncrement();

        Response response = null;

        // Timeouts are filled in on this Request itself before the RealCall is created, so the
        // chain sees final values.
        setTimeOut(httpClient);

        Call call = new RealCall(httpClient, this);

        // enqueue returns without a response, so startCall yields null in that mode.
        if (isEnqueue) {
            call.enqueue(callback);
        } else {
            response = call.execute();
        }

        return response;
    }

    /**
     * Only non-positive values are replaced: 3000 stays 3000, and 0 becomes the client's value.
     */
    private void setTimeOut(URLHttpClient httpClient) {
        if (connectTimeOutMillis <= 0) {
            connectTimeOutMillis = httpClient.connectTimeOutMillis;
        }

        if (readTimeOutMillis <= 0) {
            readTimeOutMillis = httpClient.readTimeOutMillis;
        }
    }

    public static class Builder {

        private HttpUrl httpUrl;

        private String url;

        /**
         * Starts as GET. get, post and put each overwrite it, and the last one called wins.
         */
        private String method = "GET";

        private int connectTimeOutMillis;

        private int readTimeOutMillis;

        private Map<String, List<String>> headers;

        /**
         * Kept apart from url and appended only in build.
         */
        private Map<String, Object> urlParams;

        private RequestBody requestBody;

        private Map<Class<?>, Object> tags;

        private long requestId;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Milliseconds. A non-positive value stores 0 and so falls back to the client default.
         */
        public Builder connectTimeOut(int timeOut) {
            connectTimeOutMillis = HttpUtil.toMillis(timeOut, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder connectTimeOut(int timeOut, TimeUnit unit) {
            connectTimeOutMillis = HttpUtil.toMillis(timeOut, unit);
            return this;
        }

        public Builder readTimeOut(int timeOut) {
            readTimeOutMillis = HttpUtil.toMillis(timeOut, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder readTimeOut(int timeOut, TimeUnit unit) {
            readTimeOutMillis = HttpUtil.toMillis(timeOut, unit);
            return this;
        }

        /**
         * Adds alongside any existing values for key, whereas setHeader replaces them. Both throw
         * NullPointerException for a blank key or a null value.
         */
        public Builder addHeader(String key, String value) {
            saveHeaderInfo(key, value, false);
            return this;
        }

        public Builder addHeader(Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    addHeader(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder setHeader(String key, String value) {
            saveHeaderInfo(key, value, true);
            return this;
        }

        public Builder setHeader(Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    setHeader(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * A null or empty key is ignored, and so is the call when no headers exist yet.
         */
        public Builder removeHeader(String key) {
            if (headers != null && !headers.isEmpty() && !TextUtils.isEmpty(key)) {
                headers.remove(key);
            }
            return this;
        }

        public <T> Builder addTag(T tag) {
            return addTag(Object.class, tag);
        }

        /**
         * Tags are keyed by type, so a second tag of the same type replaces the first. A null type
         * or tag is ignored.
         */
        public <T> Builder addTag(Class<? super T> type, T tag) {
            if (type == null || tag == null) {
                return this;
            }

            if (tags == null) {
                tags = new HashMap<>();
            }
            tags.put(type, tag);

            return this;
        }

        public Builder get() {
            method = "GET";
            return this;
        }

        public Builder get(Map<String, Object> params) {
            method = "GET";
            this.urlParams = params;
            return this;
        }

        public Builder post(RequestBody requestBody) {
            method = "POST";
            this.requestBody = requestBody;
            return this;
        }

        public Builder put(RequestBody requestBody) {
            method = "PUT";
            this.requestBody = requestBody;
            return this;
        }

        public Request build() {
            if (httpUrl == null || url != null) {
                httpUrl = HttpUrl.toHttpUrl(HttpUtil.appendUrlAndParams(url, urlParams));
            }

            return new Request(this);
        }

        private void saveHeaderInfo(String key, String value, boolean isReplace) {
            if (HttpUtil.isEmpty(key)) {
                HttpUtil.throwNullPointException("Header key is null or empty");
            }

            HttpUtil.checkThrowNullPointException(value, "Header value is null");

            if (headers == null) {
                headers = new HashMap<>();
            }

            HttpUtil.saveHeader(headers, key, value, isReplace);
        }
    }
}
