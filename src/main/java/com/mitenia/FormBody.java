/*
 * Request body that encodes paramsMap as form text, joining key=value pairs with &. It stores the
 * text as bodyString and as UTF-8 bytes, then delegates the write to RequestBody. Builder presets
 * the form content type.
 */
package com.mitenia;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Uses the FORM data read from the Request body
 * Form format only support FormParam 
 */
public class FormBody extends RequestBody {

    private FormBody(Builder builder) {
        super(builder);
    }

    @Override
    protected void writeOrGetBody(OutputStream outputStream, boolean writeBody) throws IOException {
        // A null or empty map returns before bodyString and bodyBytes are set and before super is
        // called, so nothing is written.
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }
        StringBuilder formBuilder = new StringBuilder();
        // The & goes only between pairs, so {a:"1", b:2} becomes "a=1&b=2".
        boolean isFirst = true;
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            if (!isFirst) {
                formBuilder.append("&");
            }
            isFirst = false;

            String key = entry.getKey();
            // URL encoding
            formBuilder.append(HttpUtil.urlEncode(key));

            formBuilder.append("=");
            Object value = entry.getValue();
            // Only String values are URL-encoded. Other values are appended through their toString
            // form, and a null value appends "null".
            if (value instanceof String) {
                // URL Encoding
                formBuilder.append(HttpUtil.urlEncode((String) value));
            } else {
                formBuilder.append(value);
            }
        }
        bodyString = formBuilder.toString();
        // Get byte array of the content，Character encoding is utF-8
        bodyBytes = bodyString.getBytes(StandardCharsets.UTF_8);
        super.writeOrGetBody(outputStream, writeBody);
    }

    public static class Builder extends RequestBody.Builder {
        public Builder() {
            contentType("application/x-www-form-urlencoded");
        }

        @Override
        public FormBody build() {
            return new FormBody(this);
        }
    }

}
