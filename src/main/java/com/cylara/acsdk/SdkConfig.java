package com.cylara.acsdk;

/** The SDK's media settings; a value of 0 keeps the stream's own. */
public final class SdkConfig {
    /** Microphone uplink: sample rate (Hz), channels and bitrate that override the cloud device's request. */
    public static final class AudioConfig {
        public int sampleRate;
        public int channels;
        public int bitrate;
    }
}
