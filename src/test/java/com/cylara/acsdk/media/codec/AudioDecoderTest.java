package com.cylara.acsdk.media.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Bundle;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.utils.BSLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {
    /** The audio player's place in the chain: keeps each decoded frame's format and bytes. */
    static class Receiver extends BaseFilter {
        final List<String> frames = new ArrayList<>();

        Receiver() {
            super("Receiver", 1, null);
        }

        @Override
        public synchronized boolean process(Object o) {
            FrameSample frame = (FrameSample) o;
            byte[] bytes = new byte[frame.data.remaining()];
            frame.data.duplicate().get(bytes);
            frames.add(frame.trackId + "/" + frame.sampleRate + "/" + frame.channels + ":" + new String(bytes));
            return true;
        }

        synchronized List<String> frames() {
            return new ArrayList<>(frames);
        }
    }

    static StreamSample sample(int subtype, String data) {
        StreamSample sample = new StreamSample();
        sample.trackId = 1;
        sample.subtype = subtype;
        sample.data = ByteBuffer.wrap(data.getBytes());
        return sample;
    }

    @Test
    public void audioSamplesWaitForTheHeaderAndComeOutAsFramesOfTheStreamFormat() throws Exception {
        BSLog.setup();
        // A pass-through decoder: each frame comes out as it went in.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        Receiver receiver = new Receiver();
        AudioDecoder decoder = new AudioDecoder(receiver);
        Bundle config = new Bundle();
        config.putInt("codec", 61);
        config.putInt("sampleRate", 48000);
        config.putInt("channels", 2);
        decoder.init(config);
        long end = System.currentTimeMillis() + 5000;
        while (!decoder.codecStarted && System.currentTimeMillis() < end) Thread.sleep(10);

        assertFalse(decoder.process(sample(1, "A0")));
        assertTrue(decoder.process(sample(3, "ASC")));
        assertTrue(decoder.process(sample(1, "A1")));
        end = System.currentTimeMillis() + 5000;
        while (!receiver.frames().contains("1/48000/2:A1") && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(receiver.frames().toString(), receiver.frames().contains("1/48000/2:A1"));
        assertFalse(receiver.frames().toString(), receiver.frames().toString().contains("A0"));

        decoder.stop();
        decoder.release();
        assertEquals(null, decoder.codec);
    }
}
