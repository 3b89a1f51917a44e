package com.sq.sdk.cloudgame.callback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 截图更新的记录：每台设备上次通知的时间与截图间隔，用于去掉重复的截图通知
 */
public final class ScreenshotHistory {

    public static final Map<String, Long> lastTimes = new ConcurrentHashMap<>();
    public static long intervalMs = 60 * 1000L;
    public static final Set<String> connectedDevices = ConcurrentHashMap.newKeySet();
}
