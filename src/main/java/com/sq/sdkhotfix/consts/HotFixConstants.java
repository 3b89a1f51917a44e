/*
 * Holds the log tag and the names of the config, dex jar and skin files inside a hotfix package.
 */
package com.sq.sdkhotfix.consts;

public class HotFixConstants {
    //Log 标签
    public static final String LOG_TAG = "cp-sqSdkHotfix";

    //热修复包中配置文件
    public static String PATCH_CONFIG = "patchConfig.json";
    //热修复包中dex文件
    public static String PATCH_DEX_JAR = "sdk_patch_dex.jar";
    //热修复包中皮肤文件
    public static String SKIN_NAME = "sdk.skin";
}
