/*
 * Request body that serializes its fields as a form-urlencoded string when written. It caches the
 * text and its UTF-8 bytes before handing off to RequestBody2.writeTo.
 */
package net.jalvovia;

import app.core.DeviceUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FormBody2 extends RequestBody2 {

    public FormBody2(Builder builder) {
        super(builder);
    }

    @Override
    public void writeTo(OutputStream out, boolean close) throws IOException {
        // Null or empty fields write nothing and leave content and bytes untouched.
        if (fields == null || fields.isEmpty()) {
            return;
        }
        StringBuilder data = new StringBuilder();
        boolean needAnd = false;
        // Pairs are joined with & in the map's iteration order. Keys and String values go through
        // DeviceUtils.urlEncode, while other values are appended unencoded via their string form,
        // for example n=3.
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (needAnd) {
                data.append("&");
            } else {
                needAnd = true;
            }
            data.append(DeviceUtils.urlEncode(entry.getKey()));
            data.append("=");
            Object value = entry.getValue();
            if (value instanceof String) {
                data.append(DeviceUtils.urlEncode((String) value));
            } else {
                data.append(value);
            }
        }
        content = data.toString();
        bytes = content.getBytes(StandardCharsets.UTF_8);
        super.writeTo(out, close);
    }

    public static class Builder extends RequestBody2.Builder {
        public Builder() {
            contentType("application/x-www-form-urlencoded");
        }

        @Override
        public RequestBody2 build() {
            return new FormBody2(this);
        }
    }
}
