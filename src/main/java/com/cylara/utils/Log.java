package com.cylara.utils;

public final class Log
{
    public static ILog logger;
    public static volatile int level = 3;

    public static ILog getLogger()
    {
        return logger;
    }

    public static void setLogger(ILog logger)
    {
        Log.logger = logger;
    }

    public static void setLevel(int level)
    {
        Log.level = level;
    }

    public static void debug(String tag, String msg)
    {
        if (level <= android.util.Log.DEBUG)
            logger.debug(tag, msg);
    }

    public static void debug(String tag, String format, Object... args)
    {
        if (level <= android.util.Log.DEBUG)
            logger.debug(tag, String.format(format, args));
    }

    public static void info(String tag, String msg)
    {
        if (level <= android.util.Log.INFO)
            logger.info(tag, msg);
    }

    public static void info(String tag, String format, Object... args)
    {
        if (level <= android.util.Log.INFO)
            logger.info(tag, String.format(format, args));
    }

    public static void warn(String tag, String msg)
    {
        if (level <= android.util.Log.WARN)
            logger.warn(tag, msg);
    }

    public static void warn(String tag, String format, Object... args)
    {
        if (level <= android.util.Log.WARN)
            logger.warn(tag, String.format(format, args));
    }

    public static void error(String tag, String msg)
    {
        if (level <= android.util.Log.ERROR)
            logger.error(tag, msg);
    }

    public static void error(String tag, String format, Object... args)
    {
        if (level <= android.util.Log.ERROR)
            logger.error(tag,String.format(format, args));
    }
}
