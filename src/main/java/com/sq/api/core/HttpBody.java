/*
 * Base for message bodies: holds raw data and exposes length, text and byte views.
 */
package com.sq.api.core;

/**
 * Http协议消息体
 */
public abstract class HttpBody<T> {

  public T data;

  public HttpBody(T data) {
    this.data = data;
  }

  public abstract int length();

  public abstract String asString();

  public abstract byte[] asBytes();
}
