/*
 * Request body that serializes its parameter map to UTF-8 JSON each time the body is computed or
 * written. The base class then records the length and writes the bytes. Its builder presets the
 * JSON content type.
 */
package com.mitenia;

import com.mitenia.json.JsonConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 代表一次请求的请求体 json格式
 */
public class JsonBody extends RequestBody {

    private JsonBody(Builder builder) {
        super(builder);
    }

    @Override
    protected void writeOrGetBody(OutputStream outputStream, boolean isWriteStream) throws IOException {
        // With no parameters nothing is written, and contentLength keeps whatever value it had.
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }

        bodyString = JsonConverter.objectToJson(paramsMap);
        bodyBytes = bodyString.getBytes(StandardCharsets.UTF_8);

        super.writeOrGetBody(outputStream, isWriteStream);
    }

    public static class Builder extends RequestBody.Builder {

        public Builder() {
            contentType("application/json; charset=utf-8");
        }

        @Override
        public JsonBody build() {
            return new JsonBody(this);
        }
    }

}
