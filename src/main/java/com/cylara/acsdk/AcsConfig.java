package com.cylara.acsdk;

/** The host's player settings: whether the user's touches and keys on the video view go to the cloud device. */
public final class AcsConfig {
    private static final AcsConfig INSTANCE = new AcsConfig();

    public volatile boolean inputDisabled;

    public static AcsConfig getInstance() {
        return INSTANCE;
    }

    public boolean isInputDisabled() {
        return inputDisabled;
    }
}
