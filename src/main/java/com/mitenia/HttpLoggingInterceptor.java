/*
 * Logs each exchange when HttpConstant.isOpenLog is true: the request line, headers and body, then
 * the response status line and body. Every line is prefixed with request.requestId in brackets so
 * the lines of one call can be matched. When logging is off, the request passes through unchanged.
 */
package com.mitenia;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Log interceptor to print log information of the network request
 */
class HttpLoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The flag is read on every call, so logging can be switched on or off between requests.
        if (!HttpConstant.isOpenLog) {
            return chain.proceed(request);
        }
        String url = request.httpUrl.url;
        String method = request.method;
        long startTime = request.requestId;
        HttpUtil.printLog("[" + startTime + "] --> " + method + " " + url);

        printHeaders(startTime, request.headers);

        if (request.requestBody != null) {
            HttpUtil.printLog("[" + startTime + "] " + request.requestBody.bodyString());
        }

        Response response;
        try {
            // A failure is logged and then rethrown, so callers still see the original exception.
            response = chain.proceed(request);
        } catch (Exception e) {
            HttpUtil.printLog("[" + startTime + "] <-- HTTP FAILED: " + e);
            throw e;
        }
        HttpUtil.printLog("[" + startTime + "] <-- " + response.code + " " +
                response.responseMessage + " " + url);

        if (!HttpUtil.isEmpty(response.body)) {
            HttpUtil.printLog("[" + startTime + "] " + response.body);
        }
        HttpUtil.printLog("[" + startTime + "] <-- END HTTP");
        return response;
    }

    private void printHeaders(long startTime, Map<String, List<String>> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, List<String>>> entries = headers.entrySet();
        for (Map.Entry<String, List<String>> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            if (value.startsWith("[") && value.endsWith("]")) {
                value = value.substring(value.indexOf("[") + 1,
                        value.lastIndexOf("]"));
            }
            HttpUtil.printLog("[" + startTime + "] " + key + ": " + value);
        }
    }
}
