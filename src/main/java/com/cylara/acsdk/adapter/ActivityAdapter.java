package com.cylara.acsdk.adapter;

/** Tells the streaming backend in use the size of the view the video is shown in. */
public final class ActivityAdapter {
    private static final ActivityAdapter INSTANCE = new ActivityAdapter();

    public static ActivityAdapter getInstance() {
        return INSTANCE;
    }

    public void setVideoSize(int width, int height) {
        StreamSdkW.StreamSdkU().StreamSdkQ(width, height);
    }
}
