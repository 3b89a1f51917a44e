/*
 * Converts a Bundle into an insertion-ordered map, recursing into nested Bundles, strips null and
 * empty-text values at every depth, and can serialize the result to JSON.
 */
package com.sq.api.util;

import android.os.Bundle;

import com.sq.api.core.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class BundleUtil {

    public static Map<String, Object> toMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                // Nested Bundles become nested maps, so the JSON keeps their structure.
                map.put(key, toMap((Bundle) value));
                continue;
            }
            map.put(key, value);
        }
        // Pruning runs once on the finished tree and reaches the nested maps too.
        EmptyUtils.removeEmptyValues(map);
        return map;
    }

    public static String toJson(Bundle bundle) {
        Map<String, Object> map = toMap(bundle);
        return JsonUtils.toJson(map);
    }
}
