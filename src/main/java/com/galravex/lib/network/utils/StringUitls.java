/*
 * Logs a map's values followed by its keys as one string and always returns the empty string. For
 * a LinkedHashMap {a=1, b=2} it logs "12ab"; any other map type throws ClassCastException, which
 * is swallowed, so nothing is logged.
 */
package com.galravex.lib.network.utils;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringUitls {
    /**
     * 拼接Map的值和键并打印，返回空字符串
     */
    public static String mapTransferString(Map<String, String> map) {
        try {
            StringBuffer valueChars = new StringBuffer();
            LinkedHashMap<String, String> hashMap = (LinkedHashMap<String, String>) map;
            Iterator<String> iterator = hashMap.keySet().iterator();
            for (String value : hashMap.values()) {
                valueChars.append(value);
            }

            while (iterator.hasNext()) {
                valueChars.append(iterator.next());
            }
            Log.i("maptoString", "mapTransferString: " + valueChars.toString());
            valueChars.toString();
        } catch (Throwable e) {

        }
        return "";
    }
}
