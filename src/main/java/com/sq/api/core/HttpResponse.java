/*
 * Carries the outcome of an HTTP call: status code, final URL, headers, body, any caught error and
 * the request that produced it.
 */
package com.sq.api.core;

import java.util.List;
import java.util.Map;

/**
 * HTTP响应
 */
public class HttpResponse extends HttpMessage {

  public int statusCode;

  /**
   * Set by DefaultHttpClient.execute when any Throwable occurs; the status code keeps its starting
   * -1 if no response code was read.
   */
  public Throwable error;

  public HttpRequest request;

  public HttpResponse(int statusCode, String url, Map<String, List<String>> multiMapHeaders,
      HttpBody<?> body) {
    super(url, multiMapHeaders, body);
    this.statusCode = statusCode;
  }

  /**
   * 获取请求异常
   */
  public Throwable getError() {
    return error;
  }

  public HttpRequest getRequest() {
    return request;
  }

  /**
   * 获取响应状态码
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * @param exception 异常信息
   */
  public void setError(Throwable exception) {
    this.error = exception;
  }

  /**
   * @param request HTTP请求
   */
  public void setRequest(HttpRequest request) {
    this.request = request;
  }

  /**
   * 设置响应状态码
   *
   * @param code 状态码
   */
  public void setStatusCode(int code) {
    this.statusCode = code;
  }
}
