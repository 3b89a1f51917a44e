/*
 * Carries out HttpRequest's GET and POST through the client returned by HttpRequest.client(),
 * using the inherited url, headers, requestBody, statusCode, responseBody, logPrefix and name
 * fields. Each call builds a request, copies headers onto it, executes it synchronously, stores
 * the status and body text, and closes the response in finally. Failures are logged rather than
 * thrown, and the object itself is returned for chaining.
 */
package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.FileHelper;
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

public final class OkHttpClientImpl extends HttpRequest {

    public OkHttpClientImpl(boolean enabled, String url) {
        super(enabled, url);
    }

    /**
     * If execute throws, statusCode and responseBody keep the values they held before the call.
     */
    @Override
    public HttpRequest get(int timeout) {
        Response response = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("GET", null);
            Request request = buildRequest(builder);
            if (enabled) {
                Log.info("OkHttpClientImpl", this.toString());
            }
            response = HttpRequest.client().newCall(request).execute();
            handleResponse(response);
        } catch (Exception e) {
            Log.error("OkHttpClientImpl", logPrefix + e);
            e.printStackTrace();
        } finally {
            FileHelper.close(response);
        }
        return this;
    }

    /**
     * An empty requestBody becomes a zero-length body with no media type. Otherwise the bytes use
     * the platform default charset, and the media type is the Content-Type header without its
     * parameters: "text/plain; charset=utf-8" gives "text/plain", and the fallback is
     * application/json.
     */
    @Override
    public HttpRequest post(int timeout) {
        Response response = null;
        try {
            RequestBody body;
            if (TextUtils.isEmpty(requestBody)) {
                body = RequestBody.create(null, "");
            } else {
                MediaType mediaType = null;
                // Matching is exact, so a header named "content-type" is not found and JSON is
                // used.
                if (headers != null && headers.containsKey("Content-Type")) {
                    String[] parameters = headers.get("Content-Type").split(";");
                    mediaType = MediaType.parse(parameters[0]);
                } else {
                    mediaType = MediaType.parse("application/json");
                }
                body = RequestBody.create(mediaType, requestBody.getBytes());
            }

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("POST", body);
            // Added before the caller's headers, so a caller-supplied Content-Length replaces it
            // in buildRequest.
            builder.addHeader("Content-Length", String.valueOf(body.contentLength()));
            Request request = buildRequest(builder);
            if (enabled) {
                String content = !TextUtils.isEmpty(requestBody)? requestBody : "";
                Log.info("OkHttpClientImpl", this.toString() + content);
            }
            response = HttpRequest.client().newCall(request).execute();
            handleResponse(response);
        } catch (Exception e) {
            Log.error("OkHttpClientImpl", logPrefix + e);
            e.printStackTrace();
        } finally {
            FileHelper.close(response);
        }
        return this;
    }

    /**
     * header() replaces any earlier values for that name rather than appending. logPrefix and name
     * are rebuilt for each request from its identity hash.
     */
    private Request buildRequest(Request.Builder builder) {
        if (headers != null) {
            for (Map.Entry<String, String> it : headers.entrySet()) {
                String key = it.getKey();
                String value = it.getValue();
                builder.header(key, value);
            }
        }

        Request request = builder.build();
        logPrefix = "[" + request.hashCode() + "]";
        name = logPrefix + "[" + request.method() + "," + request.url() + "]";
        logHeaders(logPrefix, request);
        return request;
    }

    private void handleResponse(final Response response) throws IOException {
        statusCode = response.code();
        response.headers().toMultimap();
        ResponseBody body = response.body();
        // string() reads and decodes the whole body. A missing body is stored as an empty string.
        responseBody = body != null? body.string() : "";
        if (enabled) {
            Log.info("OkHttpClientImpl", logPrefix + "[" + statusCode + "]" + responseBody);
        }
    }

    /**
     * Logs only the first value of each header name, so two Accept headers produce a single log
     * line.
     */
    public static void logHeaders(String prefix, final Request request) {
        if (debugMode) {
            Headers headers = request.headers();
            for (String key : headers.names()) {
                List<String> values = headers.values(key);
                String value = values== null || values.isEmpty()? "" : values.get(0);
                Log.info("OkHttpClientImpl", prefix + key + "=" + value);
            }
        }
    }
}
