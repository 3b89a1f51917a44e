package com.cylara.acsdk;

import android.graphics.Point;

/** The SDK's media settings; a value of 0 keeps the stream's own. */
public final class SdkConfig {
    /** Microphone uplink: sample rate (Hz), channels and bitrate that override the cloud device's request. */
    public static final class AudioConfig {
        public int sampleRate;
        public int channels;
        public int bitrate;
    }

    /** Camera uplink: dump length (ms), preview size per camera, focus, orientation, frame rate and bitrate (kbps). */
    public static final class RecordConfig {
        public int dumpSize;
        public final Point frontPreviewSize = new Point();
        public final Point backPreviewSize = new Point();
        public boolean continuousFocus = true;
        public boolean portrait;
        public int fps;
        public int bitrate;
    }
}
