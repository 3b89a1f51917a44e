package com.cylara.acsdk;

/** Holds the SDK's settings for the media pipeline. */
public final class SdkContext {
    private static final SdkContext INSTANCE = new SdkContext();

    public final SdkConfig.AudioConfig audioConfig = new SdkConfig.AudioConfig();

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public SdkConfig.AudioConfig getAudioConfig() {
        return audioConfig;
    }
}
