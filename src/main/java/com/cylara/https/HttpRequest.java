/*
 * Builds and runs HTTP GET and POST requests through one abstract request object whose subclass is
 * picked by the static useOkHttp flag: OkHttpClientImpl or HttpUrlRequest. Static helpers fill in
 * url, headers and body, then call the subclass's get or post with defaultTimeoutMs. isSuccess
 * requires HTTP 200, a non-empty body and a JSON "code" of "1". retry re-runs a task while
 * failures look transient. configure should run before any OkHttp request, because the shared
 * client takes its timeouts once, when OkClients is first loaded.
 */
package com.cylara.https;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.BSHttp;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkO;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Simple HTTP requester implementation.
 *
 * ### 中文概述 ###
 * 简单的http请求处理类，同时支持HttpUrlConnection和OkHttp。
 */
public abstract class HttpRequest {

    /**
     * Per-request timeout in milliseconds, used by get, post and the shared OkHttp client;
     * configure can raise it but not lower it.
     */
    public static int defaultTimeoutMs = 3000;

    /**
     * 64 << 10 = 65536 bytes; configure replaces it only with a positive value.
     */
    public static int bufferSize = 64 << 10;

    public static boolean debugMode;

    public static boolean useOkHttp;

    /**
     * True only for status 200 with a non-null, non-empty body; isSuccess builds on this check.
     */
    public boolean isHttpOk() {
        return statusCode == 200 && !TextUtils.isEmpty(responseBody);
    }

    public final boolean enabled;

    public String url;
    public Map<String, String> headers;

    public String requestBody;

    public int statusCode;
    public String responseBody;
    public JSONObject responseJson;

    public String errorMessage;
    public String name;
    public String logPrefix = "";

    public HttpRequest(boolean enabled, String url) {
        this.enabled = enabled;
        this.url = url;
    }

    public interface RequestTask {

        HttpRequest run();

    }

    /**
     * Wraps retry(task) in a Runnable and hands it to StreamSdkO.StreamSdkQ().StreamSdkQ; the
     * request that retry returns is discarded, so any result has to be kept by the task itself.
     */
    public static void runAsync(final RequestTask task) {
        StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                retry(task);
            }
        });
    }

    public static HttpRequest get(String url, Map<String, String> headers, Map<String, String> params) {
        HttpRequest req = HttpRequest.create(true, url);
        // UrlParams.build turns the params into a query string that is appended after "?"; with
        // null params the URL is used unchanged.
        if (params != null) {
            req.url += "?" + UrlParams.build(params, null, false);
        }
        req.headers = headers;
        return req.get(defaultTimeoutMs);
    }

    public static HttpRequest post(String url,
                                   Map<String, String> headers,
                                   JSONObject body) {
        // A map passed in by the caller is modified in place: a JSON Content-Type is added unless
        // that key is already present.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/json;charset=utf-8");
        }
        // The common parameters from UrlParams.common() always go on the query string, while the
        // JSON travels as requestBody; body must not be null because toString is called on it.
        HttpRequest req = HttpRequest.create(true,
                url + "?" + UrlParams.build(null, UrlParams.common(), true));
        req.headers = headers;
        req.requestBody = body.toString();
        return req.post(defaultTimeoutMs);
    }

    public static HttpRequest retry(final RequestTask task) {
        HttpRequest request = null;
        // At most three attempts, with a 2000 ms pause between them and none after the last. For
        // example, statuses 503, 0, 503 give three runs and 4 s of sleep, and the last, failed
        // request is returned.
        int retries = 3;
        for (int i = retries; i > 0; i--) {
            request = task.run();
            // task.run() must not return null. A non-retryable result such as status 404 ends the
            // loop at once, and success is checked first so a good response is never repeated.
            if (request.isSuccess() || !request.shouldRetry()) {
                break;
            }
            if (i > 1) {
                SystemClock.sleep(2000);
            }
        }
        return request;
    }

    public static HttpRequest create(boolean enabled, final String url) {
        return useOkHttp ? createOkHttp(enabled, url) : createUrlConn(enabled, url);
    }

    public static OkHttpClient client() {
        return OkClients.client;
    }

    public static HttpRequest createOkHttp(boolean enabled, String url) {
        return new OkHttpClientImpl(enabled, url);
    }

    public static class OkClients {

        /**
         * Built once, when OkClients is first loaded, from the value of defaultTimeoutMs at that
         * moment; configure does not rebuild it.
         */
        public static OkHttpClient client = build(defaultTimeoutMs);

        public static OkHttpClient build(int timeoutMs) {
            return new OkHttpClient.Builder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .hostnameVerifier(BSHttp.hostVerifier)
                    .build();
        }
    }

    public static HttpRequest createUrlConn(boolean enabled, final String url) {
        return new HttpUrlRequest(enabled, url);
    }

    public boolean isSuccess() {
        boolean success = false;
        if (isHttpOk()) {
            try {
                // The parsed body is cached in responseJson, so repeated calls parse it only once.
                if (responseJson == null && !TextUtils.isEmpty(responseBody)) {
                    responseJson = new JSONObject(responseBody);
                }
                // Invalid JSON throws in the constructor, and getString throws when "code" is
                // missing; both cases land in the catch and leave success false.
                success = responseJson != null && "1".equals(responseJson.getString("code"));
            } catch (Exception e) {
                Log.error("IHttpClient", toString() + e);
                e.printStackTrace();
            }
        }
        return success;
    }

    public boolean shouldRetry() {
        // A status of 0 or below, such as the default 0 when no status was set, and any 5xx count
        // as retryable; 1 through 499 are final.
        return statusCode <= 0 || statusCode >= 500;
    }

    @Override
    public String toString() {
        return name;
    }

    public abstract HttpRequest get(int timeoutMs);

    public abstract HttpRequest post(int timeoutMs);

    public static void configure(boolean useOkHttp, int timeout, int bufferSize) {
        HttpRequest.useOkHttp = useOkHttp;
        // The timeout can only grow: with the default 3000, passing 1000 keeps 3000 and passing
        // 5000 sets 5000.
        HttpRequest.defaultTimeoutMs = Math.max(defaultTimeoutMs, timeout);
        HttpRequest.bufferSize = bufferSize > 0 ? bufferSize : HttpRequest.bufferSize;
    }
}
