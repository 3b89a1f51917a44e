package com.mitenia;

import java.io.IOException;

/**
 * The bridging interceptor adds some default headers to requests,
 * converting user requests into the associated network request.
 */
class BridgeInterceptor implements Interceptor {
    /**
     * Fills in defaults before later interceptors run; a Connection header the caller already set
     * is left as it is.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request passed along the chain
        Request request = chain.request();

        // Build a new Request builder, the main idea is to convert user requests into the associated network request
        Request.Builder builder = request.newBuilder();

        // If Connection is empty, then add Connection header information and set it to keep-alive
        if (request.getHeader("Connection") == null) {
            builder.setHeader("Connection", "keep-alive");
        }

        RequestBody requestBody = request.requestBody;

        if (requestBody != null) {
            // Set the content-type of the requestBody to the headers
            builder.setHeader("Content-Type", requestBody.contentType());

            // -1 stands for an unknown length, and then no Content-Length header is sent. A
            // failure to read the length is printed and treated the same way.
            long contentLength = -1;
            try {
                contentLength = requestBody.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (contentLength != -1) {
                // Add a Content-Length headerField and set its size
                builder.setHeader("Content-Length", String.valueOf(contentLength));
            }
        }

        // Next interceptor
        return chain.proceed(builder.build());
    }

}
