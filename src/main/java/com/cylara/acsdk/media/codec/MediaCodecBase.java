/*
 * Drives a platform MediaCodec encoder through handler messages and passes its output downstream
 * as StreamSample objects. init reads the sync-mode setting and posts message 100, whose handler
 * runs resetState; a subclass overrides resetState to configure the codec. start posts 102 to
 * start it. In async mode a MediaCodec.Callback sends input indexes to onInputAvailable and output
 * buffers to handleOutputBuffer; in forced sync mode message 110 keeps re-posting itself to drain
 * output. Output is split into a config frame, which is cached in directBuffer and sent through
 * sendConfig, and media frames, which are dropped until the config has been accepted downstream.
 */
package com.cylara.acsdk.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.AbstractMediaStream;
import com.cylara.acsdk.media.CodecConfigs;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.DumpFile;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Delegates encoding or decoding work to the MediaCodec framework.
 */
public abstract class MediaCodecBase extends AbstractMediaStream {
    /**
     * Both arrays are filled only by startCodec in sync mode and set back to null by stopCodec;
     * while inputBuffers is null, queueInput does nothing.
     */
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;

    // Reused for every sample sent to the client.
    public final StreamSample streamSample = new StreamSample();
    /**
     * Each output buffer is written here while the dump is open; onExit closes it.
     */
    public final DumpFile dumpWriter = new DumpFile();
    /**
     * Holds the input buffer indexes reported by the async callback; feedNextInput takes one per
     * frame, and resetState and stopCodec clear it so stale indexes from a stopped codec are never
     * reused.
     */
    public final BlockingQueue<Integer> inputIndexes = new LinkedBlockingQueue<>();
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * When true, no callback is installed and output is pulled by the message-110 drain loop
     * instead.
     */
    public boolean forceSyncMode;

    /**
     * A new clock is created on each codec start; setPerfTicks uses it to map presentation times.
     */
    public Clock clock;
    /**
     * Holds the downstream result of the last config send; while false, media frames are not
     * forwarded.
     */
    public boolean configSent;
    /**
     * Once set, media frames are no longer forwarded and the drain loop stops re-posting itself.
     */
    public boolean outputStopped;

    public MediaCodecBase(String name, int type, Filter client) {
        super(name, type, client);
        // Set once here because the same sample object is reused, so every sample sent carries
        // this stream's type as its track id.
        streamSample.trackId = this.type;
    }

    @Override
    public final void start() {
        // Starting is asynchronous: this only posts 102, and startCodec then runs from the message
        // handler.
        sendMessage(102);
    }

    @Override
    public boolean process(Object data) {
        return false;
    }

    @Override
    public void onPrepared() {
        // Only the encoder object is created here; it is configured later through sendMediaInfo or
        // sendMediaInfoWithBundle.
        codec = AbstractMediaStream.createEncoder(getMimeType());
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        // no stream header until the codec gives one
        ((Buffer) directBuffer).position(0).limit(0);
        // The mode is read before message 100 is posted, so resetState and the configure helpers
        // already see the right mode when the handler runs them.
        forceSyncMode = config.getBoolean("mediaCodecForceSyncMode");
        sendMessage(100);
        // Reports the encode type as "MediaCodec-sync" or "MediaCodec-async".
        AcsConfigEx.nativeSetEncodeType(type, MediaCodec.class.getSimpleName() + (forceSyncMode ? "-sync" : "-async"));
    }

    @Override
    public final void release() {
        // Both flags are raised before super.release, so callbacks or drain messages that arrive
        // later return early.
        outputStopped = true;
        stopped = true;
        super.release();
    }

    /**
     * The callback is attached before configure is called, because MediaCodec requires async mode
     * to be chosen before configuration.
     */
    public final boolean sendMediaInfo(MediaInfo mediaInfo) {
        if (!forceSyncMode) {
            AbstractMediaStream.setCodecCallback(name, codec, createCallback());
        }
        return CodecConfigs.configAacEncoder(codec, mediaInfo);
    }

    public final boolean sendMediaInfoWithBundle(MediaInfo mediaInfo, Bundle bundle) {
        if (!forceSyncMode) {
            AbstractMediaStream.setCodecCallback(name, codec, createCallback());
        }
        return CodecConfigs.configAvcEncoder(codec, mediaInfo, bundle);
    }

    /**
     * Each call builds a new callback. Exceptions in the buffer callbacks are logged and
     * swallowed, so they never reach the codec's callback thread.
     */
    public final MediaCodec.Callback createCallback() {
        return new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                try {
                    // Indexes reported after a stop are dropped rather than queued.
                    if (stopped) {
                        return;
                    }
                    onInputAvailable(codec, index);
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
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
                    // The buffer is returned to the codec without rendering right after handling;
                    // because the forwarded sample points at it, downstream must finish with the
                    // data before process returns.
                    codec.releaseOutputBuffer(index, false);
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // Codec errors are only logged; no state changes and no restart follows.
                Log.error(name, e.toString());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                Log.info(name, "onOutputFormatChanged() " + format);
                // Format changes are passed to the next filter through invoke, the same way the
                // sync drain path passes them.
                next.invoke("onOutputFormatChanged", format);
            }
        };
    }

    /**
     * Base reset: empties the input indexes, lowers the stop flags and forces the config frame to
     * be sent again; it always returns true. Subclasses configure the codec first and return false
     * if that fails.
     */
    public boolean resetState() {
        inputIndexes.clear();
        outputStopped = false;
        stopped = false;
        configSent = false;
        return true;
    }

    @Override
    public void onExit() {
        // Order matters here: the codec is stopped before it is released, and the reference is
        // cleared last.
        stopCodec();
        AbstractMediaStream.releaseCodec(name, codec);
        dumpWriter.close();

        codec = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 110 drains one output buffer, 100 resets state, 101 stops, 102 starts and 103
        // resets the codec. Each is wrapped so an exception is logged and the message still counts
        // as handled; any other code returns false.
        switch (msg.what) {
            // Sync mode: drain one output buffer.
            case 110:
                try {
                    drainOutput(codec);
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
                    e.printStackTrace();
                }
                break;

            case 100:
                try {
                    resetState();
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
                    e.printStackTrace();
                }
                break;

            case 101:
                try {
                    stopCodec();
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
                    e.printStackTrace();
                }
                break;

            case 102:
                try {
                    startCodec();
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
                    e.printStackTrace();
                }
                break;

            case 103:
                try {
                    handleResetCodec();
                }
                catch (Exception e) {
                    Log.error(name, e.toString());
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
        streamLog.reset();
        clock = Clock.create();
        AbstractMediaStream.startCodec(name, codec);

        // In sync mode the buffer arrays are captured after start, message 109 is posted, and the
        // first 110 starts the self-repeating drain loop.
        if (forceSyncMode) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            sendMessage(109);
            sendMessage(110);
        }
    }

    /**
     * The flags are raised first so the drain loop and callbacks stop, then the cached header is
     * emptied, pending indexes are dropped and the codec is stopped.
     */
    public void stopCodec() {
        running = false;
        outputStopped = true;
        stopped = true;

        ((Buffer) directBuffer).position(0).limit(0);
        inputIndexes.clear();
        AbstractMediaStream.stopCodec(name, codec);
        outputBuffers = null;
        inputBuffers = null;
    }

    public void requestSync() {
        Bundle params = new Bundle();
        // The standard request-sync-frame key asks the encoder for a key frame soon; the value 0
        // is passed with the key.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        AbstractMediaStream.setCodecParameters(name, codec, params);
    }

    /**
     * Defaults to semi-planar. The first capability entry that is either semi-planar or planar
     * wins, so a list giving planar before semi-planar returns planar. A null capability set or a
     * list with neither format keeps the default.
     */
    public int findColorFormat(String mimeType) {
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        MediaCodecInfo.CodecCapabilities capabilities = AbstractMediaStream.findCodecCapabilities(mimeType, true);
        if (capabilities != null) {
            String log = "colorFormats = ";
            for (int i = 0; i < capabilities.colorFormats.length; ++i) {
                log += capabilities.colorFormats[i] + ", ";
            }
            // Cuts off the trailing ", "; with an empty list the text "colorFormats = " becomes
            // "colorFormats =", so the cut never goes out of range.
            Log.info(name, log.substring(0, log.length() - 2));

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
        // Sync input path: empty data is skipped, and if no buffer frees up within 2,000,000 µs (2
        // s) the returned index is negative and the frame is dropped.
        if (inputBuffers != null && data.length > 0) {
            final int index = codec.dequeueInputBuffer(2000000);
            if (index >= 0 && index < inputBuffers.length) {
                queueInputBuffer(index, inputBuffers[index], data, size);
            }
        }
    }

    /**
     * Async input path: a frame is queued only when the callback has already reported a free
     * index; otherwise it is dropped. A size of zero is also skipped.
     */
    public final void feedNextInput(byte[] data, int size) {
        if (!inputIndexes.isEmpty() && size > 0) {
            final int index = inputIndexes.poll();
            queueInputBuffer(index, codec.getInputBuffer(index), data, size);
        }
    }

    public final void drainOutput(MediaCodec codec) {
        // Waits at most 100,000 µs (100 ms) for output before checking whether to go on.
        int index = codec.dequeueOutputBuffer(bufferInfo, 100000);

        if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = codec.getOutputFormat();
                Log.info(name, logTag + "INFO_OUTPUT_FORMAT_CHANGED: " + newFormat);
                next.invoke("onOutputFormatChanged", newFormat);
            }
            else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The cached array is refreshed, because the indexes that follow refer to the new
                // buffer set.
                outputBuffers = codec.getOutputBuffers();
            }
            else if (index >= 0) {
                handleOutputBuffer(bufferInfo, outputBuffers[index]);
                codec.releaseOutputBuffer(index, false);
            }
        }
        // Re-posts itself after every attempt, timeouts included, until a stop or release raises a
        // flag.
        if (!outputStopped && !stopped) {
            sendMessage(110);
        }
    }

    public final void handleOutputBuffer(MediaCodec.BufferInfo info, ByteBuffer buffer) {
        ((Buffer) buffer).position(info.offset).limit(info.offset + info.size);
        if (dumpWriter.isOpen()) {
            dumpWriter.write(buffer);
        }

        // The flag-derived type 3 is handled as a config frame and 1 as a key frame.
        final int sampleType = AbstractMediaStream.toChannelMask(info.flags);
        switch (sampleType) {
            // Config frame
            case 3:
                // The config bytes are copied into directBuffer, and mark and reset restore the
                // source position so the dump and the caller still see the whole frame.
                Log.info(name, "CONFIG_FRAME=" + buffer.remaining());
                ((Buffer) directBuffer).clear();
                ((Buffer) buffer).mark();
                ((Buffer) directBuffer.put(buffer)).flip();
                ((Buffer) buffer).reset();
                sendConfig(info);
                break;

            default:
                // Key frame
                if (sampleType == 1) {
                    Log.info(name, "KEY_FRAME=" + buffer.remaining());
                }
                // Until a config has been accepted, each media frame is dropped and the cached
                // config is sent again in its place.
                if (!configSent) {
                    sendConfig(info);
                }
                else if (!outputStopped) {
                    streamSample.reset();
                    streamSample.data = buffer;
                    streamSample.subtype = sampleType;
                    setPerfTicks(streamSample.perf, info);

                    // Only non-empty samples are counted in the stream log, but every sample is
                    // passed on.
                    if (streamSample.data.hasRemaining()) {
                        streamLog.onDone();
                        streamLog.onFrame(streamSample);
                    }
                    next.process(streamSample);
                }
                break;
        }
    }

    /**
     * Sends the cached config held in directBuffer; before any config frame arrives it is empty,
     * because init set its position and limit to 0.
     */
    public final void sendConfig(MediaCodec.BufferInfo info) {
        streamSample.reset();
        streamSample.data = directBuffer;
        streamSample.subtype = 3;

        if (info.presentationTimeUs > 0) {
            setPerfTicks(streamSample.perf, info);
        }
        else {
            streamSample.perf.ticks[0] = Clock.uptimeMillis();
            AcsStatistic.stampTick(streamSample.perf, 1);
            AcsStatistic.stampTick(streamSample.perf, 2);
        }

        // A false result leaves configSent false, so the next media frame triggers another
        // attempt.
        configSent = next.process(streamSample);
        if (!configSent) Log.error(name, "AcsPlayer.send(CONFIG_FRAME) failed");
    }

    public final void setPerfTicks(AcsStatistic.AcsPerf perf, MediaCodec.BufferInfo info) {
        if (info.presentationTimeUs > 0) {
            // For example, 5,000,000 µs becomes 5000 ms, which the clock then offsets into
            // ticks[1].
            long utc = info.presentationTimeUs / 1000; // microseconds to milliseconds
            perf.ticks[0] = Clock.uptimeMillis();
            perf.ticks[1] = clock.applyOffset(utc);
            AcsStatistic.stampTick(perf, 2);
        }
        else {
            perf.ticks[0] = Clock.uptimeMillis();
            AcsStatistic.stampTick(perf, 1);
            AcsStatistic.stampTick(perf, 2);
        }
    }

}
