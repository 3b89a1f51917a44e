/*
 * Holds the parts shared by HTTP requests and responses: a URL, a header map where each name holds
 * a list of values, and a body. The header helpers create the map when it is null and store values
 * in mutable ArrayLists, so later addHeader calls can append. Lookups try the exact name first,
 * then a lowered name against MapUtils.toLowerCaseKeys. Body accessors return empty values instead
 * of null when no body is set.
 */
package com.sq.api.core;

import android.text.TextUtils;

import com.sq.api.core.util.LogUtils;
import com.sq.api.core.util.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * http消息对象
 */
@SuppressWarnings("WeakerAccess,unused,RedundantSuppression")
public class HttpMessage {

  public String url;

  public Map<String, List<String>> multiMapHeaders;

  public HttpBody<?> body;

  public HttpMessage(String url, Map<String, List<String>> multiMapHeaders, HttpBody<?> body) {
    this.url = url;
    this.body = body;
    this.multiMapHeaders = multiMapHeaders;
  }

  /**
   * 添加http请求头
   *
   * @param name  http消息头key
   * @param value http消息头value
   */
  public void addHeader(String name, String value) {
    // The map is created even when name is null and nothing gets added.
    if (multiMapHeaders == null) {
      multiMapHeaders = new HashMap<>();
    }
    if (name == null) {
      return;
    }
    // Appends to any existing list, so adding Accept twice keeps both values; put stores a newly
    // created list.
    List<String> values = multiMapHeaders.get(name);
    if (values == null) {
      values = new ArrayList<>();
    }
    values.add(value);
    multiMapHeaders.put(name, values);
  }

  /**
   * 是否包含指定的http消息头
   *
   * @param name http消息头key
   * @return 是否包含
   */
  public boolean containsHeader(String name) {
    List<String> values = getHeaderValueList(name);
    return values != null && !values.isEmpty();
  }

  public HttpBody<?> getBody() {
    // A null body is replaced only for the caller; the field stays null.
    HttpBody<?> body = this.body;
    if (body == null) {
      LogUtils.d("body is null");
      body = new ByteArrayBody(new byte[]{});
    }
    return body;
  }

  @SuppressWarnings("rawtypes")
  public String getBodyByteString() {
    if (body != null) {
      return body.asString();
    }
    return "";
  }

  public byte[] getBodyBytes() {
    if (body != null) {
      return body.asBytes();
    }
    return new byte[0];
  }

  /**
   * 获取http消息体内容长度
   */
  public int getContentLength() {
    if (body != null) {
      return body.length();
    }
    return 0;
  }

  public String getContentType() {
    return getHeaderValue("Content-Type");
  }

  /**
   * 获取http消息头内容
   *
   * @param name http消息头key
   * @return http消息头内容
   */
  public String getHeaderValue(String name) {
    List<String> values = getHeaderValueList(name);
    if (values != null && !values.isEmpty()) {
      // Returns the first value, while getHeaders returns the last one for the same name.
      return values.get(0);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public List<String> getHeaderValueList(String name) {
    // A null map is replaced with an empty one and the lookup reports null.
    if (multiMapHeaders == null) {
      multiMapHeaders = new HashMap<>();
      return null;
    }
    List<String> values = multiMapHeaders.get(name);
    // An exact-case miss or an empty list falls back to the lowered name; a null name reaching
    // this point throws NullPointerException from toLowerCase.
    if (values == null || values.isEmpty()) {
      String key = name.toLowerCase(Locale.ROOT);
      values = (List<String>) MapUtils.toLowerCaseKeys(multiMapHeaders).get(key);
    }
    return values;
  }

  @SuppressWarnings("unused")
  public Map<String, String> getHeaders() {
    // Flattens to one value per name: with values a and b the result holds b, and a null or empty
    // list becomes an empty string.
    Map<String, String> mSimpleMapHeaders = new HashMap<>();
    if (this.multiMapHeaders != null) {
      for (Map.Entry<String, List<String>> e : this.multiMapHeaders.entrySet()) {
        List<String> values = e.getValue();
        if (values != null && !values.isEmpty()) {
          if (values.size() > 1) {
            mSimpleMapHeaders.put(e.getKey(), values.get(values.size() - 1));
          } else {
            mSimpleMapHeaders.put(e.getKey(), values.get(0));
          }
        } else {
          mSimpleMapHeaders.put(e.getKey(), "");
        }
      }
    }
    return mSimpleMapHeaders;
  }

  public Map<String, List<String>> getMultiMapHeaders() {
    return multiMapHeaders;
  }

  /**
   * 获取请求地址
   */
  public String getUrl() {
    return url;
  }

  /**
   * 批量添加消息头
   *
   * @param headers http消息头
   */
  public void putHeaders(Map<String, String> headers) {
    putHeaders(headers, false);
  }

  /**
   * 设置http消息体
   *
   * @param body http消息体
   */
  public void setBody(HttpBody<?> body) {
    this.body = body;
  }

  /**
   * 设置http消息头媒体类型
   *
   * @param type http消息头媒体
   */
  public void setContentType(String type) {
    if (multiMapHeaders == null) {
      multiMapHeaders = new HashMap<>();
    }
    // Replaces any earlier Content-Type values; the ArrayList wrapper keeps the list mutable for
    // addHeader.
    multiMapHeaders.put("Content-Type", new ArrayList<>(Collections.singletonList(type)));
  }

  /**
   * 设置http消息头
   *
   * @param name  http消息头key
   * @param value http消息头value
   */
  public void setHeader(String name, String value) {
    if (multiMapHeaders == null) {
      multiMapHeaders = new HashMap<>();
    }
    if (name == null) {
      return;
    }
    // Replaces all earlier values for name with this single value.
    multiMapHeaders.put(name, new ArrayList<>(Collections.singletonList(value)));
  }

  /**
   * 清除所有之前的消息头，并批量添加消息头
   *
   * @param headers http消息头集合
   */
  public void setHeaders(Map<String, String> headers) {
    if (multiMapHeaders == null) {
      multiMapHeaders = new HashMap<>();
    }
    // A null map leaves the old headers in place, because the clear below is skipped.
    if (headers == null) {
      return;
    }
    multiMapHeaders.clear();
    putHeaders(headers);
  }

  public void setMultiMapHeaders(Map<String, List<String>> multiMapHeaders) {
    this.multiMapHeaders = multiMapHeaders;
  }

  /**
   * 设置http消息体请求地址
   *
   * @param url 地址
   */
  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public String toString() {
    return "HttpMessage{" + "url='" + url + '\'' + ", headers=" + multiMapHeaders + ", body="
        + body + '}';
  }

  /**
   * 批量添加消息头
   *
   * @param headers http消息头集合
   */
  public void putHeaders(Map<String, String> headers, boolean removeNull) {
    if (headers == null) {
      return;
    }
    if (multiMapHeaders == null) {
      // Sized to the incoming map when the header map is first created.
      multiMapHeaders = new HashMap<>(headers.size());
    }
    String key;
    for (Map.Entry<String, String> e : headers.entrySet()) {
      key = e.getKey();
      String value = e.getValue();
      // TextUtils.isEmpty is true for null and empty strings, so with removeNull such values
      // delete the header; otherwise they are stored as a one-item list.
      if (removeNull && TextUtils.isEmpty(value)) {
        multiMapHeaders.remove(key);
      } else {
        multiMapHeaders.put(key, new ArrayList<>(Collections.singletonList(e.getValue())));
      }
    }
  }
}
