/*
 * Wraps one HttpURLConnection for a caller that works in separate steps: open creates the
 * connection, writeHeader sets request headers, flush sends an optional body and reads the whole
 * response into a growing buffer, and the read methods then return status text, headers and body.
 * Failures are logged and turned into -1 statuses or null results instead of exceptions. close
 * disconnects and drops the buffered body.
 */
package com.cylara.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class BSHttp {
    public final long mNativeHandle = 0;
    public HttpURLConnection conn   = null;
    public int contentLength        = 0;
    public byte[] content           = null;

    /**
     * Rejects empty host names before deferring to the platform's default HTTPS hostname verifier.
     */
    public final static HostnameVerifier hostVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return !TextUtils.isEmpty(s)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    public void close() {
        if (conn != null) conn.disconnect();
        conn  = null;
        content = null;
    }

    /**
     * The timeout is set only for connecting. A body is sent in fixed-length streaming mode, so
     * its exact size is declared up front.
     */
    public int flush(byte[] body, int timeout) {
        int status = -1;
        try {
            conn.setConnectTimeout(timeout);

            if (body != null) {
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream output = conn.getOutputStream();
                output.write(body);
                output.close();
            }

            status = conn.getResponseCode();

            if (status > 0) {
                contentLength = 0;
                content = new byte[1024];
                // Statuses of 400 and above read the error stream, so error bodies are captured
                // too.
                InputStream input = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (input == null) return status;
                int avail;
                // The buffer grows by 1024 bytes each time it fills: a 2500-byte body fills 1024,
                // grows to 2048, fills, grows to 3072, and ends with contentLength 2500. The loop
                // stops when read returns -1 or 0.
                while (0 < (avail = input.read(content, contentLength, content.length - contentLength))) {
                    contentLength += avail;
                    if (contentLength == content.length) {
                        byte[] temp = new byte[content.length + 1024];
                        System.arraycopy(content, 0, temp, 0, contentLength);
                        content = temp;
                    }
                }
                input.close();
            }

        } catch (Exception e) {
            Log.error("BSHttp", e.toString());
            e.printStackTrace();
            status = -1;
            // After a failure, contentLength is zero, so readContent returns null even if partial
            // bytes were buffered.
            contentLength = 0;
        }
        return status;
    }

    /**
     * Returns the whole buffer, which is usually longer than the body; only the first
     * readContentLength() bytes are valid.
     */
    public byte[] readContent() {
        return conn!=null && contentLength>0 ? content : null;
    }

    public int readContentLength() {
        return conn!=null ? contentLength : -1;
    }

    public String readDescription() {
        String d = null;
        if (conn != null) {
            try {
                d = conn.getResponseMessage();
            } catch (Exception e) {
                Log.error("BSHttp", e.toString());
                e.printStackTrace();
            }
        }
        return d;
    }

    public String readHeader(String key) {
        String v = null;
        if (conn != null) {
            try {
                v = conn.getHeaderField(key);
            } catch (Exception e) {
                Log.error("BSHttp", e.toString());
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Only method 2 enables request output; no request method is set here. On failure the error is
     * only logged, so conn keeps whatever it held before.
     */
    public void open(int method, String uri) {
        try {
            URL url = new URL(uri);
            Log.info("BSHttp", url.toString());
            conn = (HttpURLConnection) url.openConnection();

            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(hostVerifier);
            }

            conn.setDoInput(true);
            conn.setDoOutput(method==2);
            conn.setUseCaches(false);

        } catch (Exception e) {
            Log.error("BSHttp", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Ignored when there is no connection.
     */
    public void writeHeader(String key, String value) {
        if (conn != null) {
            try {
                conn.setRequestProperty(key, value);

            } catch (Exception e) {
                Log.error("BSHttp", e.toString());
                e.printStackTrace();
            }
        }
    }

}
