/*
 * Gson wrappers built on two shared instances that differ only in whether null fields are written.
 * Conversion failures are logged and become a null result instead of an exception.
 */
package com.sq.api.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class JsonUtils {

    /**
     * Not final and can be reassigned; toJson(Object) and every fromJson call go through it.
     */
    public static Gson gsonSerializeNulls = createGson(true);

    public static final Gson gson = createGson(false);

    public static final Gson createGson(boolean serializeNull) {
        GsonBuilder tmp = new GsonBuilder();
        // 序列化 null
        if (serializeNull) {
            tmp.serializeNulls();
        }
        Gson gson = tmp.create();
        return gson;
    }

    public static String toJson(Object data, boolean nullSerialization) {
        String result = null;
        try {
            result = nullSerialization ? gsonSerializeNulls.toJson(data) : gson.toJson(data);
        } catch (Exception e) {
            LogUtils.v("JsonUtil", e.getMessage());
        }
        return result;
    }

    public static String toJson(Object object) {
        // Defaults to writing nulls, e.g. a null name field appears as "name":null.
        return toJson(object, true);
    }

    public static <T> T fromJson(String json, Type type) {
        T result = null;
        try {
            // serializeNulls only affects writing, so parsing behaves the same on either instance.
            result = gsonSerializeNulls.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.e("JsonUtil", e.getMessage());
        }
        return result;
    }

    /**
     * Builds a generic type for fromJson, e.g. List.class and String.class give List<String>.
     */
    public static Type parameterizedType(Type rawType, Type... typeArguments) {
        TypeToken t = TypeToken.getParameterized(rawType, typeArguments);
        return t.getType();
    }
}
