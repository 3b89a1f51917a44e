/*
 * Sends an HttpRequest over HttpURLConnection and packs the outcome into an HttpResponse. execute
 * opens the connection, through proxy when one is set, applies method, timeouts and headers, and
 * writes the body. It then copies status, final URL, headers and the fully read body into the
 * response. Any Throwable is stored as the response error instead of being thrown, so callers
 * check getError and the status code.
 */
package com.sq.api.core;

import com.sq.api.core.ssl.SslConfig;
import com.sq.api.core.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 默认的网络请求客户端
 */
public class DefaultHttpClient implements HttpClient {

  /**
   * Milliseconds allowed to open the connection; 5000 is five seconds.
   */
  public int connectTimeout = 5000;

  /**
   * Milliseconds allowed to wait for data while reading the response.
   */
  public int readTimeout = 5000;

  public Proxy proxy;

  /**
   * Start time in milliseconds of the most recent execute call; each call overwrites it.
   */
  public long timeStamp = 0;

  public boolean verify = true;

  public DefaultHttpClient() {
  }

  /**
   * Uses addRequestProperty rather than setRequestProperty, so each value in a header's list is
   * sent as its own header; Accept with two values sends both.
   */
  private static void addRequestHeaders(HttpURLConnection conn, HttpRequest request) {
    Map<String, List<String>> multiHeaders = request.getMultiMapHeaders();
    if (multiHeaders != null) {
      for (Map.Entry<String, List<String>> entry : multiHeaders.entrySet()) {
        List<String> values = entry.getValue();
        String key = entry.getKey();
        for (String value : values) {
          conn.addRequestProperty(key, value);
        }
      }
    }
  }

  @Override
  public HttpResponse execute(HttpRequest request) {
    timeStamp = System.currentTimeMillis();

    // Starts at status -1, so a failure before a response code is read leaves -1 with the error
    // set.
    HttpResponse response = new HttpResponse(-1, request.getUrl(), null, null);

    InputStream inputStream = null;
    OutputStream outputStream = null;

    HttpURLConnection conn = null;
    try {
      URL url = new URL(request.getUrl());

      if (null != proxy) {
        conn = (HttpURLConnection) url.openConnection(proxy);
      } else {
        conn = (HttpURLConnection) url.openConnection();
      }
      if (conn instanceof HttpsURLConnection && !verify) {
        SslConfig.getInstance()
            .disableVerification((HttpsURLConnection) conn);
      }
      conn.setRequestMethod(request.getMethod());
      conn.setConnectTimeout(connectTimeout);
      conn.setReadTimeout(readTimeout);
      if ("HEAD".equals(request.getMethod())) {
        conn.setDoInput(false);
      } else {
        conn.setDoInput(true);
      }

      addRequestHeaders(conn, request);

      if (null != request.getBody()) {
        conn.setDoOutput(true);
        outputStream = conn.getOutputStream();
        outputStream.write(request.getBodyBytes());
        outputStream.flush();
        IoUtils.closeQuietly(outputStream);
      }
      response.setStatusCode(conn.getResponseCode());
      // Taken from the connection, so it may differ from the request URL after a followed
      // redirect.
      response.setUrl(conn.getURL()
          .toString());
      response.setMultiMapHeaders(conn.getHeaderFields());
      inputStream = readResponseStream(conn);
      ByteArrayOutputStream outData = IoUtils.readFully(inputStream);
      response.setBody(new ByteArrayBody(outData.toByteArray()));
    } catch (Throwable e) {
      response.setError(e);
    } finally {
      if (null != conn) {
        IoUtils.closeQuietly(outputStream, inputStream);
        conn.disconnect();
      }
    }
    return response;
  }

  @Override
  public String toString() {
    return "DefaultHttpClient{"
        + ", connectTimeOut="
        + connectTimeout
        + ", readTimeOut="
        + readTimeout
        + ", timeStamp="
        + timeStamp
        + ", verify="
        + verify
        + '}';
  }

  public static InputStream readResponseStream(HttpURLConnection conn) {
    try {
      return conn.getInputStream();
    } catch (IOException e) {
      return conn.getErrorStream();
    }
  }
}
