package com.mitenia.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitenia.HttpConstant;
import com.mitenia.HttpUtil;
import com.mitenia.annotation.JsonKey;

/**
 * JSON to objects and back, on Gson; a field's {@link JsonKey} names it in the JSON.
 */
public class JsonConverter {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setFieldNamingStrategy(f -> {
                JsonKey key = f.getAnnotation(JsonKey.class);
                return key != null ? key.value() : f.getName();
            })
            .create();

    public static <T> T jsonToObject(String json, TypeReference<T> typeReference) {
        if (HttpUtil.isEmpty(json)) {
            HttpUtil.throwRuntimeException(HttpConstant.EXCEPTION_MSG_JSON_EMPTY);
        }
        try {
            return GSON.fromJson(json, typeReference.getType());
        } catch (RuntimeException e) {
            throw new RuntimeException(HttpConstant.EXCEPTION_MSG_JSON_FORMAT_INCORRECT, e);
        }
    }

    public static String objectToJson(Object object) {
        HttpUtil.checkThrowNullPointException(object, HttpConstant.EXCEPTION_MSG_OBJECT_NULL);
        return GSON.toJson(object);
    }
}
