/*
 * Captures microphone PCM and feeds it as input to a MediaCodec encoder, optionally mirroring each
 * raw chunk to a registered callback. resetState() merges SDK audio settings into the config,
 * announces the media info, allocates buffers and creates an AudioRecord with echo cancelling and
 * noise suppression. startCodec() then starts capture, and stopCodec() tears down the effects and
 * the recorder. Input reaches the codec either from onInputAvailable, which reads one chunk per
 * free codec buffer, or from a self-rescheduling message loop driven by readAudio().
 */
package com.cylara.acsdk.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.cylara.acsdk.SdkConfig;
import com.cylara.acsdk.SdkContext;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.MediaAdapter;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MicrophoneRecorder extends com.cylara.acsdk.media.codec.MediaCodecBase
{
    public final FrameSample sample = new FrameSample();
    public final AudioEffects controller = new AudioEffects();

    public AudioRecord audioRecord;
    public byte[] buffer;
    public int bufferSize;

    public com.cylara.acsdk.player.CameraCallback sink;

    public MicrophoneRecorder(com.cylara.acsdk.media.Filter upstream)
    {
        super("MicrophoneRecorder", 1, upstream);
        registerCallback();
    }

    private void registerCallback()
    {
        // Passing anything other than a CameraCallback, including null, clears the sink, so raw
        // frames stop being mirrored.
        callbacks.put("setRecordCallback", new com.cylara.acsdk.media.FilterCallback<Object>()
        {
            @Override
            public void call(Object cb)
            {
                if (cb instanceof com.cylara.acsdk.player.CameraCallback)
                {
                    sink = (com.cylara.acsdk.player.CameraCallback) cb;
                }
                else
                {
                    sink = null;
                }
            }
        });
    }

    @Override
    public void init(Bundle params)
    {
        super.init(params);
        AcsConfigEx.nativeSetRecordType(type, name);
    }

    @Override
    public boolean resetState()
    {
        MediaInfo hint = new MediaInfo();
        hint = hint.readBundle(
                type,
                config);
        configure(hint);
        // configure() runs first so the announced info carries the SDK overrides; if announcing
        // fails, no recorder is created.
        if (!sendMediaInfo(hint)) return false;

        // AudioRecord format
        int channelConfig = hint.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(
                hint.sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        // new buffer
        bufferSize = hint.channels * 1024 * 2;
        // bufferSize holds 1024 frames of 16-bit samples per channel, so stereo gives 2 × 1024 × 2
        // = 4096 bytes; the byte array and the direct sample buffer share this size.
        buffer = new byte[bufferSize];
        sample.data = ByteBuffer.allocateDirect(bufferSize);

        // new audio record object
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                hint.sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize);

        // On failure the recorder is released and nulled, and resetState reports false without
        // calling the base reset.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
        {
            AbstractMediaStream.releaseAudioRecord(name, audioRecord);
            audioRecord = null;
            Log.error(name, "AudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
            return false;
        }

        controller.setEchoCancelerEnabled(true);
        controller.setNoiseSuppressorEnabled(true);
        controller.attach(audioRecord.getAudioSessionId());

        MediaAdapter.getInstance().setAudioInfo(hint);

        // The base reset runs last, only after capture is fully set up.
        return super.resetState();
    }

    @Override
    public void startCodec()
    {
        // Prevents the recorder from being started a second time while already running.
        if (running) return;
        super.startCodec();
        AbstractMediaStream.startAudioRecord(name, audioRecord);
    }

    @Override
    public void stopCodec()
    {
        // Effects are released before the recorder they are attached to.
        super.stopCodec();
        controller.release();
        AbstractMediaStream.stopAudioRecord(name, audioRecord);
        AbstractMediaStream.releaseAudioRecord(name, audioRecord);
    }

    @Override
    public void onInputAvailable(MediaCodec codec, int index)
    {
        ByteBuffer buffer = codec.getInputBuffer(index);

        // Reads one chunk of PCM into the byte array; negative error codes become zero, so an
        // empty buffer is still queued and the codec index is handed back.
        int readSize = audioRecord.read(this.buffer, 0, this.buffer.length);
        if (readSize < 0) readSize = 0;

        // Raw PCM reaches the sink before encoding. A failure there is logged with the buffer
        // positions before and after, and the chunk is still queued to the codec.
        if (sink != null && readSize > 0)
        {
            int bPosition = buffer.position();
            int bLimit = buffer.limit();
            int bCapacity = buffer.capacity();

            int pPosition = sample.data.position();
            int pLimit = sample.data.limit();
            int pCapacity = sample.data.capacity();

            try
            {
                sample.copyData(ByteBuffer.wrap(this.buffer, 0, readSize));
                sink.onFrame(type, sample);
            }
            catch (Exception e)
            {
                Log.error(name, e.toString());
                e.printStackTrace();
                int bPosition2 = buffer.position();
                int bLimit2 = buffer.limit();
                int bCapacity2 = buffer.capacity();
                int pPosition2 = sample.data.position();
                int pLimit2 = sample.data.limit();
                int pCapacity2 = sample.data.capacity();
                Log.info(name, "buffer=(%d,%d,%d), (%d,%d,%d)", bPosition, bLimit, bCapacity, bPosition2, bLimit2, bCapacity2);
                Log.info(name, "data=(%d,%d,%d), (%d,%d,%d)", pPosition, pLimit, pCapacity, pPosition2, pLimit2, pCapacity2);
            }
        }

        queueInputBuffer(index, buffer, this.buffer, readSize);
    }

    @Override
    public void queueInputBuffer(int index, ByteBuffer buffer, byte[] data, int readSize)
    {
        ((Buffer) buffer).clear();
        ((Buffer) buffer.put(data, 0, readSize)).flip();
        streamLog.onQueued();
        // MediaCodec expects the presentation time in microseconds, so the clock value is
        // multiplied by 1000.
        codec.queueInputBuffer(index, 0, buffer.limit(), Clock.ntpTime() * 1000L, 0);
    }

    @Override
    public void handleResetCodec()
    {
        // nothing
    }

    /**
     * Values from the SDK audio config override the bundle only when positive. Bitrate falls back
     * to 16 when neither source supplies one; for example, config bitrate 0 and bundle bitrate 0
     * gives 16. The codec is always set to 61.
     */
    private void configure(MediaInfo hint)
    {
        SdkConfig.AudioConfig g = SdkContext.getInstance().getAudioConfig();

        if (g.sampleRate > 0) hint.sampleRate = g.sampleRate;
        if (g.channels > 0) hint.channels = g.channels;
        if (g.bitrate > 0) hint.bitrate = g.bitrate;
        if (hint.bitrate <= 0) hint.bitrate = 16;
        hint.codec = 61;

        Log.info(name,
                "sampleRate=" + g.sampleRate + "," + hint.sampleRate
                        + " channels=" + g.channels + "," + hint.channels
                        + " bitrate=" + g.bitrate + "," + hint.bitrate
        );
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 109: // read the next audio chunk
            {
                readAudio();
                break;
            }
        }

        // After a read, the message still goes to the base handler, and its result is returned.
        return super.handleMessage(msg);
    }

    private void readAudio()
    {
        // A pending message does nothing unless the codec is running and not stopped.
        if (stopped || !running) return;

        try
        {
            int size = audioRecord.read(buffer, 0, buffer.length);
            if (size < 0) size = 0;

            // Zero-length reads are queued as well, and the loop continues.
            queueInput(buffer, size);

            // Pausing or stopping ends the loop by not posting the next 109 message; an exception
            // ends it too.
            if (paused || stopped)
                return;

            sendMessage(109);
        }
        catch (Exception e)
        {
            Log.error(name, e.toString());
            e.printStackTrace();
        }
    }
}
