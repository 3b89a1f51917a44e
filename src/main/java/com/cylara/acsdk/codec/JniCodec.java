/*
 * Declares per-instance native decode, resample and encode operations that exchange MediaInfo
 * descriptions and stream or frame samples, plus one class-level native init.
 */
package com.cylara.acsdk.codec;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

public class JniCodec
{
    public final long mNativeHandle = 0;
    public static native void nativeClassInit();
    public native boolean nativeDecOpen(int chid, MediaInfo mediaIn,
        MediaInfo mediaOut, int ffmpeg);
    public native void nativeDecClose();
    public native boolean nativeDecDecode(StreamSample sample);
    public native boolean nativeSwrOpen(MediaInfo mediaIn, MediaInfo mediaOut);
    public native void nativeSwrClose();
    /**
     * Unlike the other calls, resampling returns a FrameSample rather than a boolean flag.
     */
    public native FrameSample nativeSwrConvert(FrameSample sample);
    public native boolean nativeEncOpen(int chid, MediaInfo mediaIn,
        MediaInfo mediaOut, int ffmpeg);
    public native void nativeEncClose();
    public native boolean nativeEncSetInput(MediaInfo info);
    public native boolean nativeEncEncode(FrameSample frame);
    public native boolean nativeEncReqIframe();
    public native boolean nativeEncChangeProfile(MediaInfo mediaOut);

    /**
     * Both hooks are empty, so any handling of samples has to come from a subclass override.
     */
    public void onStream(StreamSample sample) {
    }

    public void onFrame(FrameSample sample) {
    }
}
