package com.calvevia.sdk.log;

import android.util.Log;

/**
 * 日志：dev() 总是输出，debug() 仅调试模式输出
 */
public class Logger {

    private static boolean debug;
    private static final Logger DEV = new Logger("calvevia-dev", true);
    private static final Logger DEBUG = new Logger("calvevia", false);

    private final String tag;
    private final boolean always;

    private Logger(String tag, boolean always) {
        this.tag = tag;
        this.always = always;
    }

    public static Logger dev() {
        return DEV;
    }

    public static Logger debug() {
        return DEBUG;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public void i(String msg) {
        if (always || debug) Log.i(tag, msg);
    }
}
