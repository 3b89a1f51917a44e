/*
 * When LogSettings.enabled is set, logs a request's method, URL, headers and body through
 * DeviceUtils.log before passing it on, then logs the response's status line and body. Every line
 * is prefixed with the request's callId. When disabled, it only forwards the request.
 */
package net.jalvovia;

import app.core.DeviceUtils;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Logs requests and responses when {@link LogSettings#enabled} is set.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) {
        RealChain realChain = (RealChain) chain;
        Request request = realChain.request;
        if (!LogSettings.enabled) {
            return realChain.proceed(request);
        }

        final String url = request.httpUrl.url;
        final String method = request.method;
        final long callId = request.callId;

        dumpRequest(request, url, method, callId);

        Response response = null;
        try {
            response = realChain.proceed(request);
        } catch (Exception e) {
            dumpFailure(callId, e);
            // Failures are logged and rethrown unchanged, so the caller still sees them and no
            // response lines are printed.
            throw e;
        }

        dumpResponse(response, url, callId);
        dumpResponseBody(request, response, callId);
        return response;
    }

    private void dumpRequest(Request request, String url, String method, long callId) {
        DeviceUtils.log("[" + callId + "] --> " + method + " " + url);
        Map<String, List<String>> headers = request.headers;
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                String head = entry.getValue().toString();
                // List.toString adds brackets, so values [a, b] are printed as "a, b".
                if (head.startsWith("[") && head.endsWith("]")) {
                    head = head.substring(head.indexOf("[") + 1, head.lastIndexOf("]"));
                }
                DeviceUtils.log("[" + callId + "] " + key + ": " + head);
            }
        }
        RequestBody2 body = request.body;
        if (body != null) {
            StringBuilder stringBuilder = new StringBuilder().append("[").append(callId).append("] ");
            byte[] oldBytes = body.bytes;
            // With no cached bytes, the body is serialized without an output stream; for FormBody2
            // this builds and stores content and bytes before the superclass write.
            if (oldBytes == null) {
                try {
                    body.writeTo(null, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (body.bytes != null && body.content == null) {
                // 2MB
                if (body.bytes.length <= 2 * 1024 * 1024) {
                    body.content = new String(body.bytes, StandardCharsets.UTF_8);
                } else {
                    body.content = "request body is more than 2M";
                }
            }
            // If content is still null here, the literal text null is logged.
            stringBuilder.append(body.content);
            DeviceUtils.log(stringBuilder.toString());
        }
    }

    private void dumpResponse(Response response, String url, long callId) {
        DeviceUtils.log("[" + callId + "] <-- " + response.code + " " + response.message + " " + url);
    }

    private void dumpResponseBody(Request request, Response response, long callId) {
        if (!DeviceUtils.isEmpty(response.body)) {
            DeviceUtils.log("[" + callId + "] " + response.body);
        }
        // The end marker is logged even when the response body is empty.
        DeviceUtils.log("[" + request.callId + "] <-- END HTTP");
    }

    private void dumpFailure(long callId, Exception e) {
        DeviceUtils.log("[" + callId + "] <-- HTTP FAILED: " + e);
    }
}
