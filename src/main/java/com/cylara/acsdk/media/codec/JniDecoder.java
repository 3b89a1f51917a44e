/*
 * Passes stream samples to a native decoder and forwards each decoded frame to the next filter.
 * init opens the native decoder from the configuration bundle, process passes direct-buffer
 * samples to it, and the onFrame callback wraps each downstream call in timing stamps. release
 * closes the native decoder.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLogger;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

/**
 * Decodes samples through the native JniCodec.
 */
public final class JniDecoder extends BaseFilter {
    /**
     * Reset to zero in init and post-incremented in onFrame, so only frames 0, 1 and 2 after each
     * init are traced.
     */
    public int frameCount;
    /**
     * The native side calls onFrame for each decoded frame, and it always passes the frame on to
     * next.
     */
    public final JniCodec jniCodec = new JniCodec() {
        @Override
        public void onFrame(FrameSample sample) {
            // Trace only the first few decoded frames.
            if (frameCount++ < 3) {
                if (AcsCore.hasBitOne(type)) {
                    TraceLogger.getInstance().log("play audio:%d, %d, %d", sample.perf.index, sample.perf.streamType, sample.perf.datalen);
                }
                else if (AcsCore.hasBitTwo(type)) {
                    TraceLogger.getInstance().log("play video:%d, %d, %d", sample.perf.index, sample.perf.streamType, sample.perf.datalen);
                }
            }
            // Tick 7 is stamped before the downstream call and the measurement ends with tick 8
            // after it, so the span includes all downstream processing of the frame.
            AcsStatistic.stampTick(sample.perf, 7);
            next.process(sample);
            AcsStatistic.end(type, sample.perf, 8);
        }
    };

    public JniDecoder(int streamType, Filter client) {
        super("JniDecoder", streamType, client);
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        frameCount = 0;
        // The input description comes from the config bundle that super.init has just stored; the
        // output copies it but with its codec field set to 101.
        MediaInfo input = new MediaInfo().readBundle(type, config);
        MediaInfo output = new MediaInfo().copyFrom(type, input);
        output.codec = 101;
        // The open result is only logged, so init finishes the same way whether or not the native
        // decoder opened.
        boolean result = jniCodec.nativeDecOpen(type, input, output, 7);
        Log.info(name, "nativeDecOpen=" + result);
    }

    @Override
    public void release() {
        jniCodec.nativeDecClose();
    }

    @Override
    public boolean process(Object data) {
        StreamSample sample = (StreamSample) data;
        // Samples whose data is heap-backed rather than direct are refused with false, as is every
        // sample once the filter is stopped.
        if (stopped || !sample.data.isDirect()) return false;
        return jniCodec.nativeDecDecode(sample);
    }
}
