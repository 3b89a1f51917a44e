package com.cylara.acsdk.adapter;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

/** The media pipeline's way out to the streaming backend in use: sends a track's captured or encoded samples. */
public final class Context {
    private static final Context INSTANCE = new Context();

    public static Context getInstance() {
        return INSTANCE;
    }

    public int send(int trackId, StreamSample sample) {
        return StreamSdkW.StreamSdkU().StreamSdkQ(trackId, sample);
    }

    /** An encoder has opened: the backend streams its output format. */
    public int onEncoderOpened(MediaInfo info) {
        return StreamSdkW.StreamSdkU().StreamSdkQ(info);
    }

    /** A video sample could not be queued to the decoder: the backend is asked for a key frame. */
    public void onDecodeError() {
        StreamSdkW.StreamSdkU().StreamSdkA();
    }

    /** The decoder rendered its first frame onto a valid surface. */
    public void onFirstFrameShown() {
        AcsStatistic.statsStreamingEnd("showKeyframe");
    }

    public int send(int trackId, FrameSample sample) {
        return StreamSdkW.StreamSdkU().StreamSdkQ(trackId, sample);
    }
}
