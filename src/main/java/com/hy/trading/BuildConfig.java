package com.hy.trading;

/**
 * Build settings of the trading SDK: the release build.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String uitTestType = "release";

    private BuildConfig() {
    }
}
