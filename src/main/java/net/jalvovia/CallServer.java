/*
 * Performs the actual HTTP exchange at the end of the interceptor chain and never calls proceed.
 * It opens an HttpURLConnection for the request's URL, applies the method, timeouts and headers,
 * and writes any body. It then copies the status code, message, header fields and body text into a
 * new Response, closing the streams and the connection in finally whether or not the exchange
 * succeeds.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import lombok.SneakyThrows;

/**
 * Last interceptor of chain.
 */
public class CallServer implements Interceptor {

    /**
     * Lombok's SneakyThrows lets checked IOExceptions from the connection and streams escape
     * without a throws clause, so callers receive them as undeclared exceptions.
     */
    @SneakyThrows
    @SuppressWarnings("deprecation")
    @Override
    public Response intercept(Chain chain) {
        Response response = new Response();

        // The cast assumes every Chain passed here is a RealChain; any other implementation causes
        // a ClassCastException.
        RealChain realChain = (RealChain) chain;
        Request request = realChain.request;
        final String url = request.httpUrl.url;
        final String method = request.method;

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            // allow connection read data
            connection.setDoInput(true);
            // allow connection write data
            connection.setDoOutput(!"GET".equals(method));
            // Caching and output follow the method: GET uses caches and sends no output, while
            // every other method enables output and bypasses caches.
            connection.setUseCaches("GET".equals(method));
            connection.setInstanceFollowRedirects(true);

            // Add headers
            addHeaders(connection, request.headers);
            // write body
            RequestBody2 body = request.body;
            if (body != null) {
                outputStream = connection.getOutputStream();
                body.writeTo(outputStream, true);
            }

            response.code = connection.getResponseCode();
            response.message = connection.getResponseMessage();
            response.headers = connection.getHeaderFields();

            // HttpURLConnection throws from getInputStream for error statuses such as 404 or 500;
            // the error stream then supplies the body, so error responses still carry text.
            try {
                inputStream = connection.getInputStream();
            } catch (Exception e) {
                // falls back to the error stream below
            }
            if (inputStream == null) {
                inputStream = connection.getErrorStream();
            }
            // When neither stream exists, response.body stays unset.
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                int c;
                StringBuilder builder = new StringBuilder();
                while ((c = reader.read()) != -1) {
                    builder.append((char) c);
                }
                response.body = builder.toString();
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }

            if (reader != null) {
                reader.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * add header to HttpURLConnection.
     * @param connection connection.
     * @param headers headers.
     */
    public final void addHeaders(HttpURLConnection connection, Map<String, List<String>> headers) {
        // A null or empty map adds nothing. Each value in a name's list becomes a separate
        // addRequestProperty call, so a name mapped to [a, b] is sent with both values.
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String name = entry.getKey();
            for (String value : entry.getValue()) {
                connection.addRequestProperty(name, value);
            }
        }
    }
}
