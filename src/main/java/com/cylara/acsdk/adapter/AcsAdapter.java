package com.cylara.acsdk.adapter;

import com.cylara.acsdk.core.MediaInfo;

/** Session-wide values of the streaming backend: media info, the box (device) id, the performance-log level. */
public final class AcsAdapter {

    private static final AcsAdapter INSTANCE = new AcsAdapter();

    public static volatile int perfLogLevel;

    private AcsAdapter() {
    }

    public static AcsAdapter getInstance() {
        return INSTANCE;
    }

    /** The backend's media info of a track (1 audio, 2 video). */
    public MediaInfo getMediaInfo(int track) {
        return StreamSdkW.StreamSdkU().StreamSdkQ(track);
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
