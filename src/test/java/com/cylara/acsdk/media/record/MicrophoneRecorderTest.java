package com.cylara.acsdk.media.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Bundle;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.acsdk.player.CameraCallback;
import com.cylara.utils.BSLog;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class MicrophoneRecorderTest {
    /** The sender's place in the chain: keeps the track, kind and bytes of each encoded sample. */
    static class Receiver extends BaseFilter {
        final List<String> samples = new ArrayList<>();

        Receiver() {
            super("Receiver", 1, null);
        }

        @Override
        public synchronized boolean process(Object o) {
            StreamSample sample = (StreamSample) o;
            byte[] bytes = new byte[Math.min(4, sample.data.remaining())];
            sample.data.duplicate().get(bytes);
            samples.add(sample.trackId + ":" + sample.subtype + ":" + Arrays.toString(bytes));
            return true;
        }

        synchronized List<String> samples() {
            return new ArrayList<>(samples);
        }
    }

    @Test
    public void recordedPcmIsEncodedAndHandedOn() throws Exception {
        BSLog.setup();
        // the "encoder" copies its input, so what comes out is the PCM that went in
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        Receiver receiver = new Receiver();
        MicrophoneRecorder microphone = new MicrophoneRecorder(receiver);
        // the record callback hears each chunk the microphone read, as read
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        microphone.invoke("setRecordCallback", new CameraCallback() {
            public void onOpen(int i) {}
            public void onClose(int i) {}
            public void onFrame(int track, FrameSample frame) {
                byte[] bytes = new byte[4];
                frame.data.duplicate().get(bytes);
                heard.add(track + ":" + Arrays.toString(bytes));
            }
            public void onCameraBound(int i, WeakReference<Camera> camera) {}
            public void onError(int i) {}
        });
        Bundle config = new Bundle();
        config.putInt("codec", 61);
        config.putInt("sampleRate", 16000);
        config.putInt("channels", 1);
        microphone.init(config);
        microphone.start();
        long end = System.currentTimeMillis() + 5000;
        while (receiver.samples().size() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
        microphone.release();

        List<String> samples = receiver.samples();
        assertTrue(samples.toString(), samples.size() >= 2);
        // the stream header first, then the encoded microphone audio on track 1
        assertEquals("1:3:[]", samples.get(0));
        assertEquals("1:0:[7, 7, 7, 7]", samples.get(1));
        assertEquals("1:[7, 7, 7, 7]", heard.get(0));
    }

    @Test
    public void aFailedMicrophoneReadDoesNotStopTheRecording() throws Exception {
        BSLog.setup();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (reads.getAndIncrement() == 0)
                    return AudioRecord.ERROR_INVALID_OPERATION;   // -3: the first read fails
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        Receiver receiver = new Receiver();
        MicrophoneRecorder microphone = new MicrophoneRecorder(receiver);
        Bundle config = new Bundle();
        config.putInt("codec", 61);
        config.putInt("sampleRate", 16000);
        config.putInt("channels", 1);
        config.putBoolean("mediaCodecForceSyncMode", true);   // the read loop of readAudio()
        microphone.init(config);
        microphone.start();
        long end = System.currentTimeMillis() + 5000;
        while (!receiver.samples().contains("1:0:[7, 7, 7, 7]") && System.currentTimeMillis() < end) Thread.sleep(10);
        microphone.release();

        assertTrue(receiver.samples().toString(), receiver.samples().contains("1:0:[7, 7, 7, 7]"));
    }
}
