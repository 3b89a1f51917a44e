package com.mitenia;

import java.util.List;
import java.util.Map;

/**
 * Plain result holder returned by the interceptor chain. code stays 0 when no status was set, and
 * the success check treats 0 as failure.
 */
public class Response {

    public int code;

    public String body;

    public String responseMessage;

    public Map<String, List<String>> headers;

    public Throwable throwable;

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", body='" + body + '\'' +
                ", responseMessage='" + responseMessage + '\'' +
                ", headers=" + headers +
                ", throwable=" + throwable +
                '}';
    }
}
