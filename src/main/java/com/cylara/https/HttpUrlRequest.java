/*
 * Runs the inherited HttpRequest GET and POST calls over HttpURLConnection. open creates and
 * configures a new connection in the urlConnection field, applying the method, timeouts, Host and
 * caller headers, and sets the log prefix and name. get or post then logs headers, writes any
 * body, and has readResponse store statusCode and responseBody in inherited fields. Failures are
 * logged and not rethrown, the connection is always disconnected in finally, and both calls return
 * this for chaining.
 */
package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.BSHttp;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpUrlRequest extends HttpRequest {

    private static final String TAG = "HttpURLConnectionImpl";

    /**
     * Each open replaces this field with a fresh connection, which get or post disconnects before
     * returning.
     */
    public HttpURLConnection urlConnection;

    public HttpUrlRequest(boolean enableLog, String url) {
        super(enableLog, url);
    }

    @Override
    public HttpRequest get(int timeoutMs) {
        try {
            open("GET", timeoutMs);
            // Headers are logged before the response is read, because request properties can no
            // longer be read once the connection is open.
            logRequestHeaders(this.logPrefix, urlConnection);

            if (this.enabled) {
                Log.info(TAG, this.toString());
            }

            // getResponseCode inside readResponse sends the GET, so no explicit connect is needed.
            readResponse(urlConnection);
        } catch (Exception e) {
            Log.error(TAG, this.logPrefix + e);
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return this;
    }

    @Override
    public HttpRequest post(int timeoutMs) {
        OutputStream stream = null;
        try {
            open("POST", timeoutMs);
            byte[] bytes = null;
            // An empty or null body sends no output stream and an explicit zero length.
            if (TextUtils.isEmpty(this.requestBody)) {
                urlConnection.setDoOutput(false);
                urlConnection.setRequestProperty("Content-Length", "0");
            } else {
                bytes = requestBody.getBytes();

                // 是否包含 Content-Type
                boolean hasContentType = headers != null && headers.containsKey("Content-Type");
                if (!hasContentType) {
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                }
                // Length is the encoded byte count, which is larger than the character count for
                // multi-byte text.
                urlConnection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            }
            logRequestHeaders(this.logPrefix, urlConnection);
            if (this.enabled) {
                Log.info(TAG, this.toString() + (TextUtils.isEmpty(this.requestBody) ? "" : this.requestBody));
            }
            // All properties must be set before connect, and the body is written only after it.
            urlConnection.connect();
            if (bytes != null) {
                stream = urlConnection.getOutputStream();
                stream.write(bytes);
            }
            readResponse(urlConnection);
        } catch (Exception e) {
            Log.error(TAG, this.logPrefix + e);
            e.printStackTrace();
        } finally {
            // The output stream is closed before disconnecting, and this runs even when writing
            // failed.
            FileHelper.close(stream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return this;
    }

    private void open(String method, int timeoutMs) throws IOException {
        urlConnection = (HttpURLConnection) new URL(url).openConnection();
        if (urlConnection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(BSHttp.hostVerifier);
        }
        urlConnection.setRequestMethod(method);
        urlConnection.setDoInput(true);
        // Output is enabled for every method except GET; post turns it off again when the body is
        // empty.
        urlConnection.setDoOutput(!"GET".equals(method));
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(timeoutMs);
        urlConnection.setReadTimeout(timeoutMs);
        urlConnection.setRequestProperty("Host", new URL(this.url).getHost());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are skipped rather than sent as blank
                // headers.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    urlConnection.setRequestProperty(key, value);
                }
            }
        }
        // The connection's hash code tags every log line of one request so they can be grouped.
        this.logPrefix = "[" + urlConnection.hashCode() + "]";
        this.name = this.logPrefix + "[" + urlConnection.getRequestMethod() + "," + urlConnection.getURL() + "]";
    }

    private void readResponse(HttpURLConnection connection) throws IOException {
        // The status is stored before the body is read, so it is set even if reading the body
        // fails.
        this.statusCode = connection.getResponseCode();
        connection.getHeaderFields();
        InputStream stream = null;
        try {
            stream = responseStream(connection);
            if (stream != null) {
                byte[] buffer = new byte[HttpRequest.bufferSize];
                ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);
                int n;
                // Reads until read returns -1 at end of stream, and the bytes are decoded as UTF-8
                // whatever charset the server declared.
                while ((n = stream.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                }
                this.responseBody = output.toString("UTF-8");
                if (this.enabled) {
                    Log.info(TAG, this.logPrefix + "[" + this.statusCode + "]" + this.responseBody);
                }
            }
        } finally {
            FileHelper.close(stream);
        }
    }

    /**
     * getInputStream throws for error statuses, so the error body is read instead; if that is also
     * null, responseBody keeps its previous value.
     */
    public static InputStream responseStream(HttpURLConnection urlConnection) {
        try {
            return urlConnection.getInputStream();
        } catch (Exception e) {
            return urlConnection.getErrorStream();
        }
    }

    /**
     * Logs only the first value of each property, and only when HttpRequest.debugMode is on;
     * callers invoke it before connecting.
     */
    public static void logRequestHeaders(String prefix, HttpURLConnection connection) {
        if (HttpRequest.debugMode) {
            Map<String, List<String>> requestProperties = connection.getRequestProperties();
            for (String key : requestProperties.keySet()) {
                List<String> values = requestProperties.get(key);
                Log.info(TAG, prefix + key + "=" + (values != null && !values.isEmpty() ? values.get(0) : ""));
            }
        }
    }

}
