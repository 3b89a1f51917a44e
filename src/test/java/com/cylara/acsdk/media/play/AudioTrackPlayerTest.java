package com.cylara.acsdk.media.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.BSLog;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackPlayerTest {
    @Test
    public void decodedPcmReachesTheAudioTrackAfterTheFirstSecond() throws Exception {
        BSLog.setup();
        final AtomicInteger written = new AtomicInteger();
        final CountDownLatch frames = new CountDownLatch(2);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            written.addAndGet(data.length);
            frames.countDown();
        });
        AudioTrackPlayer player = new AudioTrackPlayer();
        // the engine's drop thresholds (ms of queued audio)
        player.sync.performance.aDirectDropThreshold = 1000;
        player.sync.performance.aPeriodicDropThreshold = 1000;
        Bundle format = new Bundle();
        format.putInt("sampleRate", 8000);
        format.putInt("channels", 1);
        player.init(format);
        for (int i = 0; i < 3; i++) {
            // half a second of 16-bit mono PCM
            FrameSample pcm = new FrameSample();
            pcm.trackId = 1;
            pcm.samples = 4000;
            pcm.data = ByteBuffer.allocateDirect(8000);
            assertTrue(player.process(pcm));
        }
        assertTrue(frames.await(5, TimeUnit.SECONDS));
        player.release();
        // the first half second is dropped while the track starts
        assertEquals(16000, written.get());
    }
}
