/*
 * Derives a per-frame interval in milliseconds from a frame rate and reads the monotonic clock.
 */
package com.cylara.acsdk.media;

import android.os.SystemClock;

@SuppressWarnings("unused")
    public final class FrameIntervalTimer {
    public final void computeInterval(int fps) {
        // Rates below 1 count as 1, so 30 fps gives 1000/30 = 33 ms and 0 fps gives 1000 ms.
        long interval = 1000 / (fps>=1?fps:1);

        long now = SystemClock.elapsedRealtime();
    }
}
