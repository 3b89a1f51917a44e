package com.cylara.acsdk.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.MediaAdapter;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.AudioRecordHelper;
import com.cylara.acsdk.media.ThreadedSource;
import com.cylara.acsdk.media.endpoint.StreamEndpoint;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class LegacyMicrophoneRecorder extends ThreadedSource
{
    public final FrameSample sample = new FrameSample();
    public final AudioEffects controller = new AudioEffects();
    public AudioRecord audioRecord;

    public LegacyMicrophoneRecorder(com.cylara.acsdk.media.MediaEndpoint upstream)
    {
        super("MicrophoneRecorder2", 1, upstream);
    }

    @Override
    public void init(Bundle params)
    {
        super.init(params);
        AcsConfigEx.nativeSetRecordType(trackId, name);
    }

    @Override
    public void onPrepare()
    {
        MediaInfo hint = new MediaInfo();
        hint = hint.parse(
                trackId,
                params);
        hint.codec = 101;
        // AudioRecord format
        int channelConfig = hint.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(
                hint.sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        int bufferSize = hint.channels * 2 * (hint.sampleRate / 100);

        sample.trackId = trackId;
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

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
        {
            AudioRecordHelper.release(name, audioRecord);
            audioRecord = null;
            Log.error(name, "AudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
            return;
        }

        controller.setEchoCancelerEnabled(true);
        controller.setNoiseSuppressorEnabled(true);
        controller.attach(audioRecord.getAudioSessionId());

        if (endpoint instanceof StreamEndpoint)
            MediaAdapter.getInstance().setAudioInfo(hint);
    }

    @Override
    public void onRelease()
    {
        controller.release();

        AudioRecordHelper.stopRecording(name, audioRecord);
        AudioRecordHelper.release(name, audioRecord);
    }

    @Override
    public void start()
    {
        if (audioRecord != null)
            AudioRecordHelper.startRecording(name, audioRecord);
    }

    @Override
    public void onLoop()
    {
        ((Buffer) sample.data).clear();

        int size = audioRecord.read(sample.data, sample.data.capacity());
        if (size > 0)
        {
            ((Buffer) sample.data).position(0).limit(size);
            endpoint.write(sample);
        }

        Thread.yield();
    }
}
