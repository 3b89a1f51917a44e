/*
 * Base request body holding a content type, an ordered parameter map or raw bytes, and a length
 * computed on demand. Subclasses override writeOrGetBody to produce bodyBytes from paramsMap.
 * contentLength and bodyString call it without a stream to get the length and printable text, and
 * the caller passes a stream to send the body.
 */
package com.mitenia;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 代表一次请求的请求体
 */
public class RequestBody {

    private String contentType;

    protected Map<String, Object> paramsMap;

    /**
     * -1 means not yet computed, and contentLength() runs the computation only while it is -1.
     */
    protected long contentLength = -1;

    //请求体的字符串
    protected String bodyString;

    protected byte[] bodyBytes;

    protected RequestBody(Builder builder) {
        this.contentType = builder.contentType;
        this.paramsMap = builder.paramsMap;
        this.bodyBytes = builder.bodyBytes;
    }

    protected String contentType() {
        return contentType;
    }

    protected long contentLength() throws IOException {
        if (contentLength == -1) {
            //计算contentLength
            writeOrGetBody(null, false);
        }

        return contentLength;
    }

    /**
     * @param isWriteStream 是否写入流，true 写入流 注意数据量很大不要把内容放到内部变量，可能导致OOM
     *                      false 不写入流，获取RequestBody的body放到内部变量(bodyString/bodyBytes)供打印和计算请求体的contentLength
     */
    protected void writeOrGetBody(OutputStream outputStream, boolean isWriteStream) throws IOException {
        // The length is refreshed from bodyBytes on every call. A base body with only paramsMap
        // and no bytes keeps -1.
        if (bodyBytes != null) {
            contentLength = bodyBytes.length;
        }

        if (!isWriteStream) {
            return;
        }

        if (outputStream == null || bodyBytes == null || bodyBytes.length == 0) {
            return;
        }

        outputStream.write(bodyBytes);
        outputStream.flush();
    }

    /**
     * 获取内容
     */
    public String bodyString() {
        if (bodyBytes == null) {
            try {
                writeOrGetBody(null, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bodyBytes != null && bodyString == null) {
            // Bodies up to 2097152 bytes, two mebibytes, are decoded as UTF-8, and larger ones are
            // replaced by a fixed message. The result is cached. JsonBody sets bodyString itself,
            // so this branch is skipped for it.
            if (bodyBytes.length <= 2097152) {
                bodyString = new String(bodyBytes, StandardCharsets.UTF_8);
            } else {
                bodyString = "request body is more than 2M";
            }
        }

        return bodyString;
    }

    public static class Builder {

        protected Map<String, Object> paramsMap;

        protected byte[] bodyBytes;

        private String contentType = "text/plain; charset=UTF-8";

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder addParameter(byte[] rowParams) {
            this.bodyBytes = rowParams;
            return this;
        }

        public Builder addParameter(String key, Object value) {
            HttpUtil.checkThrowNullPointException(key, "Params name is null");

            HttpUtil.checkThrowNullPointException(value, "Params value is null");

            if (paramsMap == null) {
                // LinkedHashMap keeps insertion order, which decides which entry MultipartBody
                // treats as a part's data.
                paramsMap = new LinkedHashMap<>();
            }
            paramsMap.put(key, value);

            return this;
        }

        public Builder addParameter(Map<String, Object> params) {
            // A null or empty map throws NullPointerException, and duplicate keys overwrite
            // earlier values.
            if (params == null || params.isEmpty()) {
                HttpUtil.throwNullPointException("Params is null or empty");
            }

            if (paramsMap == null) {
                paramsMap = new LinkedHashMap<>();
            }
            paramsMap.putAll(params);

            return this;
        }

        public RequestBody build() {
            return new RequestBody(this);
        }
    }
}
