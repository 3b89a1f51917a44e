/*
 * Reads typed values from org.json objects and converts nested maps to JSONObject. Each getter
 * comes in two forms. One lets JSONException propagate; the other returns a default the caller
 * gives when the key is missing or the value can't be converted. obj2Json walks maps recursively
 * and uses isBaseType to decide which values pass through unchanged.
 */
package com.calvevia.sdk.utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于json操作的工具类
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    /**
     * Falls back to defaultValue only on JSONException; org.json getString turns non-string values
     * such as numbers into text instead of failing.
     */
    public static String getString(JSONObject json, String key, String defaultValue) {
        try {
            String tmp = json.getString(key);
            return tmp;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        return json.getBoolean(key);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {

        try {
            boolean tmp = json.getBoolean(key);
            return tmp;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    /**
     * org.json getInt also accepts numeric strings and truncates doubles, so the default is
     * returned only when no number can be obtained.
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        try {
            int tmp = json.getInt(key);
            return tmp;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Primitive classes, String and the common boxed types count as base values.
     */
    protected static boolean isBaseType(Class<?> clazz) {
        return clazz.isPrimitive() ||
                String.class.isAssignableFrom(clazz) ||
                Integer.class.isAssignableFrom(clazz) ||
                Boolean.class.isAssignableFrom(clazz) ||
                Double.class.isAssignableFrom(clazz) ||
                Float.class.isAssignableFrom(clazz) ||
                Character.class.isAssignableFrom(clazz) ||
                Short.class.isAssignableFrom(clazz) ||
                Long.class.isAssignableFrom(clazz) ||
                Byte.class.isAssignableFrom(clazz);
    }


    /**
     * 将map集合转成JSONObject
     */
    public static Object obj2Json(Object obj) {
        if (obj == null) {
            return null;
        }

        if ((obj instanceof JSONObject) || (obj instanceof JSONArray)) {
            return obj;
        }

        // Strings and boxed numbers, booleans and characters are returned unchanged.
        if (isBaseType(obj.getClass()) && !obj.getClass().isArray()) {
            return obj;
        }

        try {
            if (obj instanceof Map) {

                // Keys become text through String.valueOf, so a null key becomes "null". Each
                // value is converted by a recursive call, so {a={b=1}} becomes {"a":{"b":1}}.
                Map map = (Map) obj;
                JSONObject jsonObject = new JSONObject();
                for (Object key : map.keySet()) {
                    Object value = map.get(key);
                    // org.json removes a key when it is put with null, so entries whose value
                    // converts to null are left out of the result.
                    jsonObject.put(String.valueOf(key), obj2Json(value));
                }
                return jsonObject;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Lists, arrays, any other object type, and a map that fails with JSONException all give
        // null.
        return null;
    }

}
