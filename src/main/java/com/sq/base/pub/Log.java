package com.sq.base.pub;

/**
 * base 模块日志，输出经 com.sq.sdk.cloudgame.Log（同一开关与级别）
 */
public final class Log {

    public static void d(String tag, String msg) {
        com.sq.sdk.cloudgame.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.sq.sdk.cloudgame.Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        com.sq.sdk.cloudgame.Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        com.sq.sdk.cloudgame.Log.e(tag, msg);
    }
}
