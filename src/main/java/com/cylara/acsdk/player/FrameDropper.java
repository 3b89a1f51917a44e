/*
 * Decides for each sample whether a player keeps or drops it, based on how far playback is behind,
 * using thresholds read from the performance config at construction. Audio and video follow
 * separate rules, and samples on any other track are always kept.
 */
package com.cylara.acsdk.player;

import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;

public final class FrameDropper
{
    public AcsConfigEx.AcsCfgPerformance performance = null;
    public MediaInfo mediaInfo = null;
    public long lastDropTime = 0;
    public FrameInterval interval = new FrameInterval();

    public static class FrameInterval
    {
        public long intervalMs;
    }

    public FrameDropper()
    {
        performance = AcsConfigEx.readPerformance();
        // track 2: video
        mediaInfo = AcsAdapter.getInstance().getMediaInfo(2);
        if (mediaInfo != null && mediaInfo.fps > 0)
        {
            // Integer division, so 30 fps gives 33 ms; the interval stays 0 when media info is
            // missing or fps is not positive.
            interval.intervalMs = 1000 / mediaInfo.fps;
        }
    }

    public boolean shouldKeep(FrameSample sample, int delayMs)
    {
        // track 1: audio, track 2: video
        if (sample.trackId == 1)
        {
            return checkAudio(sample, delayMs);
        }
        else if (sample.trackId == 2)
        {
            return checkVideo(sample, delayMs);
        }
        else
        {
            return true;
        }
    }


    private boolean checkAudio(FrameSample sample, int delayMs)
    {
        long currentTime;

        // Beyond the direct threshold every audio frame is dropped; between the two thresholds at
        // most one frame is dropped per aPeriodicDropInterval ms, counted from the last drop of
        // either kind.
        if (delayMs > performance.aDirectDropThreshold)
        {
            lastDropTime = System.currentTimeMillis();
            return false;
        }
        else if (delayMs > performance.aPeriodicDropThreshold)
        {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastDropTime > performance.aPeriodicDropInterval)
            {
                lastDropTime = currentTime;
                return false;
            }
        }

        return true;
    }

    private boolean checkVideo(FrameSample sample, int delayMs)
    {
        // Samples whose perf stream type is 2 are dropped whatever the delay.
        if (sample.perf.streamType == 2) return false;

        return delayMs <= performance.vDirectDropThreshold;
    }

}
