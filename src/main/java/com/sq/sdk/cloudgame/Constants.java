/*
 * Holds fixed build values: SDK ids, the channel name, two stream-mode flags, and a small embedded
 * JSON config whose three settings are read through the lazily parsed, cached result of
 * loadConfig.
 */
package com.sq.sdk.cloudgame;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 常量参数
 */
public final class Constants {
    /**
     * 每个接口的 ID
     */
    public static final int[] SDK_IDS = new int[]{
            5021106,
            5021109,
            5021102,
    };
    /**
     * sdk 渠道
     */
    private static final String SDK_CHANNEL = "shenghecpcapp";

    /**
     * Parsed by loadConfig; any key missing here reads as 0 or false through optInt and
     * optBoolean.
     */
    private static final String BUILD_CONFIG = "{ \"enableShareTphd\": false, \"defaultLoadingViewType\": 0, \"enableSpeedshieldCollect\": false }";


    public static boolean isBoxStream() {
        return true;
    }

    public static boolean isBoxRTSA() {
        return false;
    }

    /**
     * sdk 渠道
     */
    public static String getSdkChannel() {
        return SDK_CHANNEL;
    }

    public static JSONObject config;

    /**
     * Parses BUILD_CONFIG on first use and caches it in config; if parsing fails an empty object
     * is cached instead, so callers never get null and later calls do not retry.
     */
    public static JSONObject loadConfig() {
        if (config == null && !TextUtils.isEmpty(BUILD_CONFIG)) {
            try {
                config = new JSONObject(BUILD_CONFIG);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (config == null) {
            config = new JSONObject();
        }
        return config;
    }

    public static int getDefaultLoadingViewType() {
        return loadConfig().optInt("defaultLoadingViewType");
    }

    public static boolean isEnableShareTphd() {
        return loadConfig().optBoolean("enableShareTphd");
    }

    public static boolean isEnableSpeedshieldCollect() {
        return loadConfig().optBoolean("enableSpeedshieldCollect");
    }
}
