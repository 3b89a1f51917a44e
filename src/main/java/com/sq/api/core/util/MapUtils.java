/*
 * Copies a map with every key lower-cased in the root locale so lookups can ignore case. Null keys
 * are dropped, and a null map gives null. Keys that differ only in case collapse to one entry.
 */
package com.sq.api.core.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MapUtils {

    public static <T> Map<String, T> toLowerCaseKeys(Map<String, T> map) {
        if (map == null) {
            return null;
        }
        Map<String, T> newMap = new HashMap<>(map.size());
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            newMap.put(key.toLowerCase(Locale.ROOT), entry.getValue());
        }
        return newMap;
    }
}
