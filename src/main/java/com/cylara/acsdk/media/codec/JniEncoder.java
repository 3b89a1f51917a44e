package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.adapter.Context;
import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaCallback;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.utils.Log;

public final class JniEncoder extends MediaFilter {
    public final JniCodec jniCodec = new JniCodec() {
        @Override
        public void onStream(StreamSample sample) {
            sample.trackId = trackId;
            callback.onData(sample);
        }
    };

    public JniEncoder(int trackId, MediaCallback callback) {
        super("JniEncoder", trackId, callback);
    }

    @Override
    public void open(Bundle params) {
        super.open(params);

        MediaInfo i = new MediaInfo().fromBundle(trackId, this.params);

        MediaInfo o = new MediaInfo().fromInfo(trackId, i);
        o.codec = 101;
        o.bitsPerSample = 16;

        i.codec = 62;

        int enc = 6;
        boolean r = jniCodec.nativeEncOpen(trackId, o, i, enc);
        Log.info(tag, "nativeEncOpen=" + r);

        if (r) {
            // report the encoder's output format
            Context.getInstance().onEncoderOpened(i);
        }
    }

    @Override
    public void close() {
        jniCodec.nativeEncClose();
    }

    @Override
    public boolean send(Object sample) {
        if (released || paused) return false;

        FrameSample frame = (FrameSample) sample;
        return jniCodec.nativeEncEncode(frame);
    }
}
