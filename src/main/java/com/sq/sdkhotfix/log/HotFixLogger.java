package com.sq.sdkhotfix.log;

import android.util.Log;

import com.sq.sdkhotfix.consts.HotFixConstants;

import java.util.Arrays;

/**
 * 热更模块日志：开关与级别在 config 中，输出经 printer
 */
public class HotFixLogger {

    public static final HotFixLogger instance = new HotFixLogger();

    public final Config config = new Config();

    public final Printer printer = new Printer();

    public static class Config {
        /** 是否输出日志 */
        public boolean enabled = true;
        /** 最低输出级别，取 android.util.Log 的级别 */
        public int level = Log.VERBOSE;
    }

    public class Printer {
        public void print(int level, Object... objects) {
            if (!config.enabled || level < config.level) {
                return;
            }
            Log.println(level, HotFixConstants.LOG_TAG, format(objects));
        }
    }

    public static String format(Object... objects) {
        if (objects == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            if (object instanceof Throwable) {
                builder.append(Log.getStackTraceString((Throwable) object));
            } else if (object instanceof Object[]) {
                builder.append(Arrays.toString((Object[]) object));
            } else {
                builder.append(object);
            }
        }
        return builder.toString();
    }
}
