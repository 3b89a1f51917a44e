package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.PerfTracker;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.CodecConfigurator;
import com.cylara.acsdk.media.CodecProcessor;
import com.cylara.acsdk.media.MediaClient;
import com.cylara.utils.DumpWriter;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Delegates encoding or decoding work to the MediaCodec framework.
 */
public abstract class MediaCodecBase extends CodecProcessor {
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;

    // Reused for every sample sent to the client.
    public final StreamSample streamSample = new StreamSample();
    public final DumpWriter dumpWriter = new DumpWriter();
    public final BlockingQueue<Integer> inputIndexes = new LinkedBlockingQueue<>();
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public boolean forceSyncMode;

    public Clock clock;
    public boolean configSent;

    public MediaCodecBase(String name, int streamType, MediaClient client) {
        super(name, streamType, client);
        streamSample.trackId = this.streamType;
    }

    @Override
    public final void start() {
        sendAction(102);
    }

    @Override
    public boolean process(Object data) {
        return false;
    }

    @Override
    public void onCreate() {
        mediaCodec = CodecProcessor.createCodec(getCodecType());
    }

    @Override
    public void configure(Bundle bundle) {
        super.configure(bundle);
        forceSyncMode = config.getBoolean("mediaCodecForceSyncMode");
        sendAction(100);
        AcsConfigEx.nativeSetEncodeType(streamType, MediaCodec.class.getSimpleName() + (forceSyncMode ? "-sync" : "-async"));
    }

    @Override
    public final void release() {
        outputStopped = true;
        stopped = true;
        super.release();
    }

    public final boolean sendMediaInfo(MediaInfo mediaInfo) {
        if (!forceSyncMode) {
            CodecProcessor.codecSetCallback(tag, mediaCodec, createCallback());
        }
        return CodecConfigurator.configure(mediaCodec, mediaInfo);
    }

    public final boolean sendMediaInfoWithBundle(MediaInfo mediaInfo, Bundle bundle) {
        if (!forceSyncMode) {
            CodecProcessor.codecSetCallback(tag, mediaCodec, createCallback());
        }
        return CodecConfigurator.configure(mediaCodec, mediaInfo, bundle);
    }

    public final MediaCodec.Callback createCallback() {
        return new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                try {
                    if (stopped) {
                        return;
                    }
                    onInputAvailable(codec, index);
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                try {
                    if (stopped) {
                        return;
                    }
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    handleOutputBuffer(info, buffer);
                    codec.releaseOutputBuffer(index, false);
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                Log.error(tag, e.toString());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                Log.info(tag, "onOutputFormatChanged() " + format);
                client.onEvent("onOutputFormatChanged", format);
            }
        };
    }

    public boolean resetState() {
        inputIndexes.clear();
        outputStopped = false;
        stopped = false;
        configSent = false;
        return true;
    }

    @Override
    public void onDestroy() {
        stopCodec();
        CodecProcessor.codecRelease(tag, mediaCodec);
        dumpWriter.close();

        mediaCodec = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sync mode: drain one output buffer.
            case 110:
                try {
                    drainOutput(mediaCodec);
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
                break;

            case 100:
                try {
                    resetState();
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
                break;

            case 101:
                try {
                    stopCodec();
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
                break;

            case 102:
                try {
                    startCodec();
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
                break;

            case 103:
                try {
                    handleResetCodec();
                }
                catch (Exception e) {
                    Log.error(tag, e.toString());
                    e.printStackTrace();
                }
                break;

            default:
                return false;
        }
        return true;
    }

    public void startCodec() {
        running = true;
        stats.start();
        clock = Clock.create();
        CodecProcessor.codecStart(tag, mediaCodec);

        if (forceSyncMode) {
            inputBuffers = mediaCodec.getInputBuffers();
            outputBuffers = mediaCodec.getOutputBuffers();
            sendAction(109);
            sendAction(110);
        }
    }

    public void stopCodec() {
        running = false;
        outputStopped = true;
        stopped = true;

        ((Buffer) configBuffer).position(0).limit(0);
        inputIndexes.clear();
        CodecProcessor.codecStop(tag, mediaCodec);
        outputBuffers = null;
        inputBuffers = null;
    }

    public void requestSync() {
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        CodecProcessor.codecSetParameters(tag, mediaCodec, params);
    }

    public int findColorFormat(String mimeType) {
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        MediaCodecInfo.CodecCapabilities capabilities = CodecProcessor.getCapabilities(mimeType, true);
        if (capabilities != null) {
            String log = "colorFormats = ";
            for (int i = 0; i < capabilities.colorFormats.length; ++i) {
                log += capabilities.colorFormats[i] + ", ";
            }
            Log.info(tag, log.substring(0, log.length() - 2));

            for (int i = 0; i < capabilities.colorFormats.length; ++i) {
                if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                        || capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    colorFormat = capabilities.colorFormats[i];
                    break;
                }
            }
        }
        return colorFormat;
    }

    public abstract void handleResetCodec();
    public abstract void queueInputBuffer(int index, ByteBuffer buffer, byte[] data, int size);
    public abstract void onInputAvailable(MediaCodec codec, int index);

    /**
     * Queue input data to codec.
     *
     * @param data Binary byte array.
     * @param size Data size.
     */
    public final void queueInput(byte[] data, int size) {
        if (inputBuffers != null && data.length > 0) {
            final int index = mediaCodec.dequeueInputBuffer(2000000);
            if (index >= 0 && index < inputBuffers.length) {
                queueInputBuffer(index, inputBuffers[index], data, size);
            }
        }
    }

    public final void feedNextInput(byte[] data, int size) {
        if (!inputIndexes.isEmpty() && size > 0) {
            final int index = inputIndexes.poll();
            queueInputBuffer(index, mediaCodec.getInputBuffer(index), data, size);
        }
    }

    public final void drainOutput(MediaCodec codec) {
        int index = codec.dequeueOutputBuffer(bufferInfo, 100000);

        if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = mediaCodec.getOutputFormat();
                Log.info(tag, logPrefix + "INFO_OUTPUT_FORMAT_CHANGED: " + newFormat);
                client.onEvent("onOutputFormatChanged", newFormat);
            }
            else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            }
            else if (index >= 0) {
                handleOutputBuffer(bufferInfo, outputBuffers[index]);
                codec.releaseOutputBuffer(index, false);
            }
        }
        if (!outputStopped && !stopped) {
            sendAction(110);
        }
    }

    public final void handleOutputBuffer(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        ((Buffer) buffer).position(info.offset).limit(info.offset + info.size);
        if (dumpWriter.isEnabled()) {
            dumpWriter.write(buffer);
        }

        final int sampleType = CodecProcessor.sampleTypeOf(info.flags);
        switch (sampleType) {
            // Config frame
            case 3:
                Log.info(tag, "CONFIG_FRAME=" + buffer.remaining());
                ((Buffer) configBuffer).clear();
                ((Buffer) buffer).mark();
                ((Buffer) configBuffer.put(buffer)).flip();
                ((Buffer) buffer).reset();
                sendConfig(info);
                break;

            default:
                // Key frame
                if (sampleType == 1) {
                    Log.info(tag, "KEY_FRAME=" + buffer.remaining());
                }
                if (!configSent) {
                    sendConfig(info);
                }
                else if (!outputStopped) {
                    streamSample.reset();
                    streamSample.data = buffer;
                    streamSample.subtype = sampleType;
                    setPerfTicks(streamSample.perf, info);

                    if (!streamSample.isEmpty()) {
                        stats.countOutput();
                        stats.record(streamSample);
                    }
                    client.send(streamSample);
                }
                break;
        }
    }

    public final void sendConfig(MediaCodec.BufferInfo info) {
        streamSample.reset();
        streamSample.data = configBuffer;
        streamSample.subtype = 3;

        if (info.presentationTimeUs > 0) {
            setPerfTicks(streamSample.perf, info);
        }
        else {
            streamSample.perf.ticks[0] = Clock.tickCount();
            PerfTracker.getInstance().mark(streamSample.perf, 1);
            PerfTracker.getInstance().mark(streamSample.perf, 2);
        }

        configSent = client.send(streamSample);
        if (!configSent) Log.error(tag, "AcsPlayer.send(CONFIG_FRAME) failed");
    }

    public final void setPerfTicks(AcsStatistic.AcsPerf perf, MediaCodec.BufferInfo info) {
        if (info.presentationTimeUs > 0) {
            long utc = info.presentationTimeUs / 1000; // microseconds to milliseconds
            perf.ticks[0] = Clock.tickCount();
            perf.ticks[1] = clock.toLocalTicks(utc);
            PerfTracker.getInstance().mark(perf, 2);
        }
        else {
            perf.ticks[0] = Clock.tickCount();
            PerfTracker.getInstance().mark(perf, 1);
            PerfTracker.getInstance().mark(perf, 2);
        }
    }

}
