/*
 * Sends the prepared request over HttpURLConnection and turns the server's reply into a Response.
 * It is the final step of the chain and never calls proceed. The chain is cast to
 * RealInterceptorChain to reach the Call and its EventListener, and events are reported in this
 * order: request headers start and end, connect start and end, response headers end, then response
 * body end. An IOException while sending is reported as requestFailed, and one while reading is
 * reported as responseFailed; either is then rethrown. The finally block closes the streams and
 * disconnects whether the call succeeded or threw.
 */
package com.mitenia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The last interceptor, the execution point of the network request
 */
class CallServerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = new Response();
        // A Chain of any other class makes this cast throw ClassCastException.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        // The network request in the current chain
        Call call = realChain.call();
        EventListener eventListener = call.getEventListener();
        // Request in the current chain
        Request request = realChain.request();
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(request.httpUrl.url);
            String method = request.method;
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.setConnectTimeout(request.connectTimeOutMillis);
            httpURLConnection.setReadTimeout(request.readTimeOutMillis);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(!HttpConstant.METHOD_GET.equals(method)); // No output for a GET request
            httpURLConnection.setUseCaches(HttpConstant.METHOD_GET.equals(method)); // Caching only for GET
            httpURLConnection.setInstanceFollowRedirects(true); // Set whether connection will redirect

            // Everything up to and including writing the body belongs to this block, so its
            // failures are reported as requestFailed rather than responseFailed.
            try {
                // Add Header headers to outgoing requests
                setRequestHeaders(httpURLConnection, call, request);

                if (eventListener != null) {
                    eventListener.connectStart(call);
                }

                // Headers are added before this call because URLConnection rejects new request
                // properties once it is connected.
                httpURLConnection.connect();

                if (eventListener != null) {
                    eventListener.connectEnd(call);
                }

                if (request.requestBody != null) {
                    // Output the request body
                    outputStream = httpURLConnection.getOutputStream();

                    // Request body format
                    request.requestBody.writeOrGetBody(outputStream, true);
                }
            } catch (IOException e) {
                if (eventListener != null) {
                    eventListener.requestFailed(call, e);
                }
                throw e;
            }

            try {
                // Reading the status code is where the reply is first read, so a failure from here
                // on is treated as a response failure.
                response.code = httpURLConnection.getResponseCode();
                response.responseMessage = httpURLConnection.getResponseMessage();
                response.headers = httpURLConnection.getHeaderFields();

                if (eventListener != null) {
                    eventListener.responseHeadersEnd(call, response);
                }

                InputStream inputStream = null;
                // HttpURLConnection throws here for error statuses such as 404. Catching the
                // exception lets the error stream below supply the body of 4xx and 5xx replies.
                try {
                    inputStream = httpURLConnection.getInputStream();
                } catch (Exception exception) {
                    // Fall back to the error stream below
                }

                if (inputStream == null) {
                    inputStream = httpURLConnection.getErrorStream();
                }

                // When both streams are null, response.body is left as it was and only the code,
                // message and headers are filled in.
                if (inputStream != null) {
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    response.body = readResponseBody(bufferedReader);
                }

                if (eventListener != null) {
                    eventListener.responseBodyEnd(call, response);
                }
            } catch (IOException e) {
                if (eventListener != null) {
                    eventListener.responseFailed(call, e);
                }
                throw e;
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Each value of a header is passed to addRequestProperty on its own, so a key with two values
     * yields two request properties instead of the second replacing the first. When headers is
     * null, no properties are added, but both listener events still fire.
     */
    private void setRequestHeaders(HttpURLConnection httpURLConnection, Call call, Request request) {
        EventListener eventListener = call.getEventListener();
        if (eventListener != null) {
            eventListener.requestHeadersStart(call);
        }
        if (request.headers != null) {
            for (Map.Entry<String, List<String>> entry : request.headers.entrySet()) {
                String header = entry.getKey();
                List<String> values = entry.getValue();
                for (String value : values) {
                    httpURLConnection.addRequestProperty(header, value);
                }
            }
        }

        if (eventListener != null) {
            eventListener.requestHeadersEnd(call, request);
        }
    }

    /**
     * Reads one char at a time until read returns -1, relying on BufferedReader to batch the
     * underlying reads. An empty stream gives an empty string.
     */
    private String readResponseBody(BufferedReader bufferedReader) throws IOException {
        StringBuilder body = new StringBuilder();
        int c;
        while ((c = bufferedReader.read()) != -1) {
            body.append((char) c);
        }
        return body.toString();
    }
}
