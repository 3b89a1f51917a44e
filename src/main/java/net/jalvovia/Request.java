package net.jalvovia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One HTTP request.
 */
public class Request {
    private static final AtomicLong CALL_IDS = new AtomicLong();

    public HttpUrl httpUrl;
    public String method;
    public int connectTimeout;
    public int readTimeout;
    public Map<String, List<String>> headers;
    public RequestBody2 body;
    public long callId;

    Request(Builder builder) {
        httpUrl = HttpUrl.parse(builder.url);
        method = builder.method;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        headers = builder.headers;
        body = builder.body;
        callId = CALL_IDS.incrementAndGet();
        if (body != null && body.contentType != null) {
            headers.put("Content-Type", new ArrayList<>(List.of(body.contentType)));
        }
    }

    public static class Builder {
        String url;
        String method = "GET";
        int connectTimeout = 30_000;
        int readTimeout = 30_000;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        RequestBody2 body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(Map<String, String> map) {
            if (map != null) {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    if (e.getValue() != null) {
                        headers.put(e.getKey(), new ArrayList<>(List.of(e.getValue())));
                    }
                }
            }
            return this;
        }

        /** GET with the params in the query. */
        public Builder get(Map<String, Object> params) {
            method = "GET";
            if (params != null && !params.isEmpty()) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    query.append(query.length() == 0 ? "" : "&").append(app.core.DeviceUtils.urlEncode(e.getKey()))
                            .append('=').append(app.core.DeviceUtils.urlEncode(String.valueOf(e.getValue())));
                }
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            return this;
        }

        public Builder post(RequestBody2 body) {
            method = "POST";
            this.body = body;
            return this;
        }

        public Builder put(RequestBody2 body) {
            method = "PUT";
            this.body = body;
            return this;
        }

        public Builder connectTimeOut(int millis) {
            connectTimeout = millis;
            return this;
        }

        public Builder readTimeOut(int millis) {
            readTimeout = millis;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
