package net.jalvovia;

import java.io.IOException;
import java.io.OutputStream;
import net.jalvovia.json.JsonConverter;

/**
 * Body of the fields as one JSON object.
 */
public class JsonBody2 extends RequestBody2 {

    public JsonBody2(Builder builder) {
        super(builder);
    }

    @Override
    public void writeTo(OutputStream out, boolean close) throws IOException {
        if (content == null) {
            content = JsonConverter.objectToJson(fields);
        }
        super.writeTo(out, close);
    }

    public static class Builder extends RequestBody2.Builder {
        public Builder() {
            contentType("application/json; charset=utf-8");
        }

        @Override
        public RequestBody2 build() {
            return new JsonBody2(this);
        }
    }
}
