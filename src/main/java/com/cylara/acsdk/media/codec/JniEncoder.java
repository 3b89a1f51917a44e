/*
 * Wraps a native encoder as a pipeline filter. init opens it with input and output formats derived
 * from this filter's config, and process hands each frame to native code. Encoded samples come
 * back through jniCodec.onStream, which tags them with this track and passes them to the next
 * filter. release closes the native encoder.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.adapter.Context;
import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;
import com.cylara.acsdk.media.Filter;
import com.cylara.utils.Log;

public final class JniEncoder extends BaseFilter {
    /**
     * Runs for each encoded sample from native code, so next must be set before any frame is
     * encoded.
     */
    public final JniCodec jniCodec = new JniCodec() {
        @Override
        public void onStream(StreamSample sample) {
            sample.trackId = type;
            next.process(sample);
        }
    };

    public JniEncoder(int trackId, Filter callback) {
        super("JniEncoder", trackId, callback);
    }

    @Override
    public void init(Bundle params) {
        super.init(params);

        MediaInfo i = new MediaInfo().readBundle(type, this.config);

        // The output description is copied from the input, then its codec and sample width are
        // overridden. The input codec is changed only after the copy is made.
        MediaInfo o = new MediaInfo().copyFrom(type, i);
        o.codec = 101;
        o.bitsPerSample = 16;

        i.codec = 62;

        int enc = 6;
        boolean r = jniCodec.nativeEncOpen(type, o, i, enc);
        Log.info(name, "nativeEncOpen=" + r);

        if (r) {
            // report the encoder's output format
            Context.getInstance().onEncoderOpened(i);
        }
    }

    @Override
    public void release() {
        jniCodec.nativeEncClose();
    }

    @Override
    public boolean process(Object sample) {
        // Frames are dropped with a false result while stopped or paused. A sample that is not a
        // FrameSample throws ClassCastException.
        if (stopped || paused) return false;

        FrameSample frame = (FrameSample) sample;
        return jniCodec.nativeEncEncode(frame);
    }
}
