package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.adapter.PerfTracker;
import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLogger;
import com.cylara.acsdk.media.MediaClient;
import com.cylara.acsdk.media.MediaProcessor;
import com.cylara.utils.Log;

/**
 * Decodes samples through the native JniCodec.
 */
public final class JniDecoder extends MediaProcessor {
    public int frameCount;
    public final JniCodec jniCodec = new JniCodec() {
        @Override
        public void onFrame(FrameSample sample) {
            // Trace only the first few decoded frames.
            if (frameCount++ < 3) {
                if (AcsCore.isAudio(streamType)) {
                    TraceLogger.getInstance().trace("play audio:%d, %d, %d", sample.perf.index, sample.perf.streamType, sample.perf.datalen);
                }
                else if (AcsCore.isVideo(streamType)) {
                    TraceLogger.getInstance().trace("play video:%d, %d, %d", sample.perf.index, sample.perf.streamType, sample.perf.datalen);
                }
            }
            PerfTracker.getInstance().mark(sample.perf, 7);
            client.send(sample);
            PerfTracker.getInstance().report(streamType, sample.perf, 8);
        }
    };

    public JniDecoder(int streamType, MediaClient client) {
        super("JniDecoder", streamType, client);
    }

    @Override
    public void configure(Bundle bundle) {
        super.configure(bundle);
        frameCount = 0;
        MediaInfo input = new MediaInfo().fromBundle(streamType, config);
        MediaInfo output = new MediaInfo().copyFrom(streamType, input);
        output.codec = 101;
        boolean result = jniCodec.nativeDecOpen(streamType, input, output, 7);
        Log.info(tag, "nativeDecOpen=" + result);
    }

    @Override
    public void release() {
        jniCodec.nativeDecClose();
    }

    @Override
    public boolean process(Object data) {
        StreamSample sample = (StreamSample) data;
        if (stopped || !sample.data.isDirect()) return false;
        return jniCodec.nativeDecDecode(sample);
    }
}
