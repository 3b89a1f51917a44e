package com.cylara.acsdk.media.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.media.endpoint.SenderFilter;
import com.cylara.utils.BSLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyMicrophoneRecorderTest.ShadowBackend.class)
public class LegacyMicrophoneRecorderTest {
    /** The streaming engine's uplink: records the first microphone frame it is sent. */
    @Implements(com.cylara.acsdk.adapter.StreamSdkQ.class)
    public static class ShadowBackend {
        static volatile String frame;
        static final CountDownLatch sent = new CountDownLatch(1);

        @Implementation
        protected int StreamSdkQ(int track, FrameSample sample) {
            if (frame == null)
                frame = track + " " + sample.type + " " + sample.sampleRate + "/" + sample.channels + " " + sample.data.remaining();
            sent.countDown();
            return 1;
        }
    }

    @Test
    public void microphoneFramesGoToTheEngine() throws Exception {
        BSLog.setup();
        // the default backend, the ACSDK engine (another test may have left its own)
        com.cylara.acsdk.adapter.StreamSdkW.backend = null;
        LegacyMicrophoneRecorder microphone = new LegacyMicrophoneRecorder(new SenderFilter());
        Bundle params = new Bundle();
        params.putInt("sampleRate", 16000);
        params.putInt("channels", 1);
        microphone.init(params);
        microphone.start();
        assertTrue(ShadowBackend.sent.await(5, TimeUnit.SECONDS));
        microphone.release();
        // track 1, PCM (101), 10 ms of 16-bit mono at 16 kHz per frame
        assertEquals("1 101 16000/1 320", ShadowBackend.frame);
    }
}
