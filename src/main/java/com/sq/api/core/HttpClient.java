package com.sq.api.core;

/**
 * Http网络请求客户端
 */
public interface HttpClient {

  /**
   * 执行HTTP请求，并发送消息
   *
   * @param request 请求参数
   */
  HttpResponse execute(HttpRequest request);
}
