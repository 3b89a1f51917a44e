/*
 * Supplies one shared HttpClient, a DefaultHttpClient unless client is reassigned; getClient falls
 * back to the default when client is null.
 */
package com.sq.api.core;

public class HttpClientProvider {

    public final HttpClient defaultClient = new DefaultHttpClient();
    public HttpClient client;

    public HttpClientProvider() {
        client = defaultClient;
    }

    public static HttpClientProvider getInstance() {
        return Holder.getInstance();
    }

    public synchronized HttpClient getClient() {
        return client == null ? defaultClient : client;
    }

    /**
     * INSTANCE is built when Holder is first initialized, on the first getInstance call.
     */
    public static final class Holder {

        public static final HttpClientProvider INSTANCE = new HttpClientProvider();

        public static HttpClientProvider getInstance() {
            return INSTANCE;
        }
    }
}
