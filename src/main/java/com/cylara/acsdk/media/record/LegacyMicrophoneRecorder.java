/*
 * Captures microphone audio as 16-bit PCM on a worker thread and pushes it downstream as raw
 * frames. open() builds the capture format from the config bundle, sizes a direct buffer and
 * creates an AudioRecord with echo cancelling and noise suppression attached. start() begins
 * capture. Each process() call reads one chunk into the shared sample and hands it to next.
 * close() releases the effects, then the recorder.
 */
package com.cylara.acsdk.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.MediaAdapter;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.Filter;
import com.cylara.acsdk.media.ThreadedStreamWorker;
import com.cylara.acsdk.media.endpoint.SenderFilter;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class LegacyMicrophoneRecorder extends ThreadedStreamWorker
{
    public final FrameSample sample = new FrameSample();
    public final AudioEffects controller = new AudioEffects();
    public AudioRecord audioRecord;

    public LegacyMicrophoneRecorder(Filter upstream)
    {
        super("MicrophoneRecorder2", 1, upstream);
    }

    @Override
    public void init(Bundle params)
    {
        super.init(params);
        AcsConfigEx.nativeSetRecordType(type, name);
    }

    @Override
    public void open()
    {
        MediaInfo hint = new MediaInfo();
        hint = hint.readBundle(
                type,
                config);
        hint.codec = 101;
        // AudioRecord format
        int channelConfig = hint.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(
                hint.sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        // This is ten milliseconds of 16-bit PCM: channels × 2 bytes × sampleRate/100 frames. For
        // example, 48000 Hz stereo gives 2 × 2 × 480 = 1920 bytes, and each read is capped at this
        // capacity.
        int bufferSize = hint.channels * 2 * (hint.sampleRate / 100);

        sample.trackId = type;
        sample.type = hint.codec;
        sample.sampleRate = hint.sampleRate;
        sample.channels = hint.channels;
        sample.data = ByteBuffer.allocateDirect(bufferSize);

        // new audio record object
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                hint.sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize);

        // If initialisation fails, the recorder is released and left null, so start() skips
        // capture.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
        {
            AbstractMediaStream.releaseAudioRecord(name, audioRecord);
            audioRecord = null;
            Log.error(name, "AudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
            return;
        }

        controller.setEchoCancelerEnabled(true);
        controller.setNoiseSuppressorEnabled(true);
        controller.attach(audioRecord.getAudioSessionId());

        // Audio info is published only when the next filter is a sender.
        if (next instanceof SenderFilter)
            MediaAdapter.getInstance().setAudioInfo(hint);
    }

    @Override
    public void close()
    {
        controller.release();

        AbstractMediaStream.stopAudioRecord(name, audioRecord);
        AbstractMediaStream.releaseAudioRecord(name, audioRecord);
    }

    @Override
    public void start()
    {
        if (audioRecord != null)
            AbstractMediaStream.startAudioRecord(name, audioRecord);
    }

    @Override
    public void process()
    {
        ((Buffer) sample.data).clear();

        // Reads at most one buffer's capacity into the same sample object, which is reused for
        // every frame; a zero or negative result forwards nothing.
        int size = audioRecord.read(sample.data, sample.data.capacity());
        // Position and limit are reset so next sees exactly the bytes just read.
        if (size > 0)
        {
            ((Buffer) sample.data).position(0).limit(size);
            next.process(sample);
        }

        // Gives other threads a chance to run between reads.
        Thread.yield();
    }
}
