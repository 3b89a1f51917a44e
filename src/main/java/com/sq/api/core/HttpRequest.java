/*
 * Adds an HTTP method and a payload object to HttpMessage; DefaultHttpClient passes the method to
 * setRequestMethod.
 */
package com.sq.api.core;

import java.util.List;
import java.util.Map;

/**
 * HTTP请求
 */
public class HttpRequest extends HttpMessage {

  public String method;

  public Object payload;

  public HttpRequest() {
    // Leaves method, URL, headers and body null.
    this(null, null, null, null);
  }

  public HttpRequest(String method, String url, Map<String, List<String>> multiMapHeaders,
      HttpBody<?> body) {
    super(url, multiMapHeaders, body);
    this.method = method;
  }

  /**
   * 获取请求方法类型
   */
  public String getMethod() {
    return method;
  }

  /**
   * 设置请求方法类型
   *
   * @param method 方法类型
   */
  public void setMethod(String method) {
    this.method = method;
  }

  /**
   * 设置请求数据
   *
   * @param data 请求数据
   */
  public void setPayload(Object data) {
    this.payload = data;
  }

  @Override
  public String toString() {
    // Returns the fixed text http and shows none of the fields.
    return "http";
  }
}
