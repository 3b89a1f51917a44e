package com.cylara.acsdk;

/** The SDK's settings object; the performance-log level a host asks for (-1: not asked), the camera uplink's settings. */
public final class AcsSdk {

    private static final AcsSdk INSTANCE = new AcsSdk();

    private final Config config = new Config();
    private final SdkConfig.RecordConfig recordConfig = new SdkConfig.RecordConfig();

    public static AcsSdk getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public SdkConfig.RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public static final class Config {
        public int perfLogLevel = -1;
    }
}
