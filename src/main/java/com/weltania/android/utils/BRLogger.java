package com.weltania.android.utils;

import android.util.Log;

/**
 * WeltaNia日志
 */
public class BRLogger {

    private static final String TAG = "WeltaNia";

    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void e(Throwable e, String format, Object... args) {
        Log.e(TAG, args.length == 0 ? format : String.format(format, args), e);
    }
}
