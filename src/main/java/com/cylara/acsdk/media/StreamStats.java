/*
 * Tracks per-stream frame counters and detects stalls: it counts queued and completed frames, and
 * for each arriving frame measures gaps in both wall-clock arrival and frame timestamp. Any gap at
 * or above the freeze threshold counts as a freeze, in a running total and in the current window.
 * Once a frame arrives after statsWindowMs, it logs frame rate, kbps and freeze counts for that
 * window and starts a new one. reset clears all state, so the next frame starts fresh.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.Log;

public final class StreamStats {
    public final String tag;
    public final int freezeThresholdMs;

    public long queuedFrames;
    public long doneFrames;
    public long lastTimestamp;
    public long lastArrivalTime;
    public long totalBytes;
    public long totalFrames;
    public long totalPtsFreezes;

    public long totalArrivalFreezes;
    public long windowBytes;
    public long windowFrames;
    public long windowStartTime;
    public long windowPtsFreezes;
    public long windowArrivalFreezes;

    public boolean debugEnabled = true;
    public int statsWindowMs = 30000;

    /**
     * Media type 1 gets a 200 ms freeze threshold; every other type gets 500 ms.
     */
    public StreamStats(String tag, int mediaType) {
        this.tag = tag;
        this.freezeThresholdMs = mediaType == 1 ? 200 : 500;
    }

    public void onQueued() {
        ++queuedFrames;
    }

    public void onDone() {
        ++doneFrames;
    }

    public long pendingFrames() {
        return queuedFrames - doneFrames;
    }

    /**
     * Counts a completed frame itself, as onDone does, and logs the counters each time doneFrames
     * reaches a multiple of 1024.
     */
    public void logProgress(String des) {
        ++doneFrames;
        if (debugEnabled && (doneFrames & 1023L) == 0L) {
            Log.info(this.tag, "frmCount=(%d,%d,%d) %s",
                    queuedFrames, doneFrames,
                    pendingFrames(), des
            );
        }
    }

    public void onFrame(StreamSample sample) {
        onFrame(sample.perf.ticks[2], sample.data.remaining());
    }

    public void onFrame(FrameSample sample) {
        onFrame(sample.perf.ticks[2], sample.data.remaining());
    }

    /**
     * Values of zero or less mark state as unset, so the first frame after construction or reset
     * records its time and timestamp without counting a freeze.
     */
    public void onFrame(long timestamp, long dataSize) {
        long now = Clock.uptimeMillis();

        if (lastArrivalTime <= 0L)
            lastArrivalTime = now;
        if (lastTimestamp <= 0L)
            lastTimestamp = timestamp;
        if (windowStartTime <= 0L)
            windowStartTime = now;

        // frame count
        ++totalFrames;
        totalBytes += dataSize;
        ++windowFrames;
        windowBytes += dataSize;

        //判断是否卡顿
        boolean arrivalFreeze = (now - lastArrivalTime) >= freezeThresholdMs;
        // The timestamp gap is compared with the same millisecond threshold as the arrival gap.
        boolean ptsFreeze = (timestamp - lastTimestamp) >= freezeThresholdMs;
        if (arrivalFreeze) {
            ++totalArrivalFreezes;
            ++windowArrivalFreezes;
        }
        if (ptsFreeze) {
            ++totalPtsFreezes;
            ++windowPtsFreezes;
        }

        lastArrivalTime = now;
        lastTimestamp = timestamp;

        //计算时间窗口的统计数据
        long timePassed = now - windowStartTime;
        // A window closes only when a frame arrives, so an idle stream logs nothing. Since
        // timePassed is greater than statsWindowMs, the division by timePassed is safe.
        if (timePassed > statsWindowMs) {
            long frameRate = windowFrames * 1000 / timePassed;
            // Bytes times 8 divided by milliseconds gives kbit/s. For example, 900 frames and
            // 3,750,000 bytes over 30,000 ms give 30 fps and 1000 kbps.
            long bitRate = (windowBytes << 3) / timePassed;

            //打印时间窗口的统计数据
            if (debugEnabled) {
                if (queuedFrames > 0L && doneFrames > 0L) {
                    Log.info(this.tag, "frmRate=%d,brKbps=%d,freeze=(%d,%d),(%d,%d),frmCount=(%d,%d,%d)",
                            frameRate, bitRate,
                            totalArrivalFreezes, windowArrivalFreezes,
                            totalPtsFreezes, windowPtsFreezes,
                            queuedFrames, doneFrames, pendingFrames()
                    );
                } else {
                    Log.info(this.tag, "frmRate=%d,brKbps=%d,freeze=(%d,%d),(%d,%d)",
                            frameRate, bitRate,
                            totalArrivalFreezes, windowArrivalFreezes,
                            totalPtsFreezes, windowPtsFreezes
                    );
                }
            }

            //开始新的窗口
            windowStartTime = now;
            windowBytes = 0;
            windowFrames = 0;

            windowArrivalFreezes = 0;
            windowPtsFreezes = 0;
        }
    }

    /**
     * Clears the queue counters too, so pendingFrames restarts at zero.
     */
    public void reset() {
        lastTimestamp = 0L;
        lastArrivalTime = 0L;
        totalBytes = 0L;
        totalFrames = 0L;
        totalPtsFreezes = 0L;
        totalArrivalFreezes = 0L;
        windowBytes = 0L;
        windowFrames = 0L;
        windowStartTime = 0L;
        windowPtsFreezes = 0L;
        windowArrivalFreezes = 0L;
        doneFrames = 0L;
        queuedFrames = 0L;
    }
}
