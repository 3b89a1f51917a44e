/*
 * Turns a JSON object string into a HashMap of its top-level keys. Nested objects and arrays stay
 * as JSONObject or JSONArray values, and JSON null becomes JSONObject.NULL. Malformed input prints
 * the stack trace and returns null.
 */
package com.galravex.lib.network.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Map<String, Object> getMap(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Map<String, Object> valueMap = new HashMap<>();
            while (keyIter.hasNext()) {
                key = keyIter.next();

                valueMap.put(key, jsonObject.get(key));
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
