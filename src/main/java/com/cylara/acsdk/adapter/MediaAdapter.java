package com.cylara.acsdk.adapter;

import com.cylara.acsdk.core.MediaInfo;

/** Tells the streaming backend in use about the media the device uplinks (the microphone's and the camera's formats). */
public final class MediaAdapter {
    private static final MediaAdapter INSTANCE = new MediaAdapter();

    public static MediaAdapter getInstance() {
        return INSTANCE;
    }

    public int setAudioInfo(MediaInfo info) {
        return StreamSdkW.StreamSdkU().StreamSdkQ(info);
    }

    public int onCameraConfigured(int cameraId, MediaInfo info) {
        return StreamSdkW.StreamSdkU().StreamSdkQ(cameraId, info);
    }

    /** The tracks the backend plays, as a mask (1 audio, 2 video): 2 mutes the voice, 3 plays both. */
    public void setVoiceMode(int trackMask) {
        StreamSdkW.StreamSdkU().StreamSdkT(trackMask);
    }
}
