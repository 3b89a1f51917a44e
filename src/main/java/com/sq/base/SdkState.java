package com.sq.base;

import com.sq.sdk.cloudgame.callback.ScreenshotHistory;

/**
 * sdk 的会话状态：init、fini 与崩溃时清掉上一会话的截图记录
 */
public final class SdkState {

    public static void reset() {
        ScreenshotHistory.lastTimes.clear();
        ScreenshotHistory.connectedDevices.clear();
    }
}
