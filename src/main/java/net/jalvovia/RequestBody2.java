package net.jalvovia;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body of a request: raw bytes, or fields that a subclass encodes.
 */
public class RequestBody2 {
    public String contentType;
    public Map<String, Object> fields;
    public String content;
    public byte[] bytes;

    public RequestBody2(Builder builder) {
        this.contentType = builder.contentType;
        this.fields = builder.fields;
        this.bytes = builder.bytes;
    }

    /**
     * Writes the body to out; with out null only fills bytes and content.
     */
    public void writeTo(OutputStream out, boolean close) throws IOException {
        if (bytes == null && content != null) {
            bytes = content.getBytes(StandardCharsets.UTF_8);
        }
        if (out == null || bytes == null) {
            return;
        }
        out.write(bytes);
        out.flush();
        if (close) {
            out.close();
        }
    }

    public static class Builder {
        public String contentType = "application/octet-stream";
        public Map<String, Object> fields;
        public byte[] bytes;

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder addParameter(Map<String, Object> params) {
            if (fields == null) {
                fields = new LinkedHashMap<>();
            }
            if (params != null) {
                fields.putAll(params);
            }
            return this;
        }

        public Builder addParameter(byte[] data) {
            this.bytes = data;
            return this;
        }

        public RequestBody2 build() {
            return new RequestBody2(this);
        }
    }
}
