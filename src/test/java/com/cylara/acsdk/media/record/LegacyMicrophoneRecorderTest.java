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

@RunWith(RobolectricTestRunner.class)
public class LegacyMicrophoneRecorderTest {
    @Test
    public void microphoneFramesGoToTheSender() throws Exception {
        BSLog.setup();
        final FrameSample[] sent = new FrameSample[1];
        final CountDownLatch received = new CountDownLatch(1);
        SenderFilter sender = new SenderFilter();
        sender.callbacks.put("onData", sample -> {
            sent[0] = (FrameSample) sample;
            received.countDown();
        });
        LegacyMicrophoneRecorder microphone = new LegacyMicrophoneRecorder(sender);
        Bundle params = new Bundle();
        params.putInt("sampleRate", 16000);
        params.putInt("channels", 1);
        microphone.init(params);
        microphone.start();
        assertTrue(received.await(5, TimeUnit.SECONDS));
        microphone.release();
        // 10 ms of 16-bit mono PCM per frame, as the cloud device's microphone expects
        assertEquals(320, sent[0].data.capacity());
        assertEquals(101, sent[0].type);
        assertEquals(16000, sent[0].sampleRate);
        assertEquals(1, sent[0].trackId);
    }
}
