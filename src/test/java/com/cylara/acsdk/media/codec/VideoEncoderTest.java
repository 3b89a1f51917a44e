package com.cylara.acsdk.media.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.utils.BSLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {
    /** The sender's place in the chain: keeps the track and kind of each encoded sample. */
    static class Receiver extends BaseFilter {
        final List<String> samples = new ArrayList<>();

        Receiver() {
            super("Receiver", 2, null);
        }

        @Override
        public synchronized boolean process(Object o) {
            StreamSample sample = (StreamSample) o;
            samples.add(sample.trackId + ":" + sample.subtype + ":" + sample.data.remaining());
            return true;
        }

        synchronized List<String> samples() {
            return new ArrayList<>(samples);
        }
    }

    @Test
    public void cameraFramesAreEncodedAndHandedToTheSender() throws Exception {
        BSLog.setup();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_VIDEO_AVC).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        Receiver receiver = new Receiver();
        VideoEncoder encoder = new VideoEncoder(receiver);
        Bundle config = new Bundle();
        config.putInt("codec", 31);
        config.putInt("src_format", LibYUV.FOURCC_NV21);
        config.putInt("src_width", 4);
        config.putInt("src_height", 4);
        config.putInt("width", 4);
        config.putInt("height", 4);
        config.putInt("fps", 30);
        config.putInt("bitrate", 1000);
        encoder.init(config);
        encoder.start();
        long end = System.currentTimeMillis() + 5000;
        while (encoder.availableInputs.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);

        // Frames come faster than the encoder frees its inputs: those without an input are dropped.
        end = System.currentTimeMillis() + 5000;
        while (receiver.samples().size() < 2 && System.currentTimeMillis() < end) {
            encoder.process(ByteBuffer.wrap(new byte[24]));
            Thread.sleep(10);
        }
        List<String> samples = receiver.samples();
        assertTrue(samples.toString(), samples.size() >= 2);
        // The first sample out is the stream header, then the encoded frames.
        assertEquals("2:3:0", samples.get(0));
        assertTrue(samples.toString(), samples.get(1).startsWith("2:0:"));

        encoder.stop();
        encoder.release();
    }
}
