package com.cylara.acsdk;

/** The SDK's settings object; the performance-log level a host asks for (-1: not asked). */
public final class AcsSdk {

    private static final AcsSdk INSTANCE = new AcsSdk();

    private final Config config = new Config();

    public static AcsSdk getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static final class Config {
        public int perfLogLevel = -1;
    }
}
