package com.cylara.acsdk.player;

/** Told by the video decoder when playback stalls waiting for data and when it resumes. */
public interface PlayCallback {
    void onBuffering(boolean buffering);
}
