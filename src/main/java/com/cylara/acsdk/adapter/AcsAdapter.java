package com.cylara.acsdk.adapter;

/** Session-wide values of the streaming backend: the box (device) id and the performance-log level. */
public final class AcsAdapter {

    public static volatile int perfLogLevel;

    private AcsAdapter() {
    }

    public static String getBoxId() {
        return StreamSdkE.StreamSdkF();
    }

    public static int getPerfLogLevel() {
        return perfLogLevel;
    }

    public static void setPerfLogLevel(int level) {
        perfLogLevel = level;
    }
}
