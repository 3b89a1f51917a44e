/*
 * Logging facade over android.util.Log. It writes under one fixed tag and can be turned off
 * everywhere through the static enabled flag. Each level joins its arguments with format before
 * logging.
 */
package com.sq.api.core.util;

import android.util.Log;

import java.util.Arrays;

public class LogUtils {

    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;

    }
    public static void v(Object... objects) {
        if (!enabled) {
            return;
        }
        Log.v("API-MODULE", format(objects));
    }

    public static void d(Object... objects) {
        if (!enabled) {
            return;
        }
        Log.d("API-MODULE", format(objects));
    }

    public static void e(Object... objects) {
        if (!enabled) {
            return;
        }
        Log.e("API-MODULE", format(objects));
    }

    /**
     * Each argument gets a leading space, e.g. ("a", null, 1) gives " a null 1". Throwables start
     * a new line with their stack trace, and object arrays print their elements.
     */
    public static String format(Object... objects) {
        StringBuilder builder = new StringBuilder();

        for (Object object : objects) {
            if (object == null) {
                builder.append(" null");
                continue;
            }
            if (object instanceof Throwable) {
                builder.append("\n");
                builder.append(format((Throwable) object));
                continue;
            }
            if (object.getClass().isArray()) {
                builder.append(" ").append(Arrays.toString((Object[]) object));
                continue;
            }
            builder.append(" ").append(object);
        }
        return builder.toString();
    }


    public static String format(Throwable error) {
        // Delegates to the platform helper to render the throwable's stack trace as text.
        return Log.getStackTraceString(error);
    }
}
