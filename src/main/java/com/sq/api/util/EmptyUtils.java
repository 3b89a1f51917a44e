/*
 * Treats null and zero-length text as empty, and prunes such values from a map in place, recursing
 * into values that are maps.
 */
package com.sq.api.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public class EmptyUtils {

    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return TextUtils.isEmpty(object.toString());
        }
        return false;
    }


    public static void removeEmptyValues(Map<?, ?> map) {
        try {
            Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
            Object object;
            while (iterator.hasNext()) {
                object = iterator.next().getValue();
                // A Map value is never empty by this test, so nested maps are cleaned but kept,
                // even when they end up with no entries.
                if (isEmpty(object)) {
                    iterator.remove();
                }
                if (object instanceof Map) {
                    removeEmptyValues((Map) object);
                }
            }
        } catch (Exception e) {
            // A null map, or an unmodifiable one whose iterator.remove throws, ends here and the
            // map may be left partly cleaned.
            e.printStackTrace();
        }
    }
}
