/*
 * Wraps a native MP4 muxer, where nativeInit configures a stream from MediaInfo, nativeWrite
 * writes StreamSample objects and nativeClose ends it. nativeOpen is private.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

public class Mp4Muxer {
    public long mNativeHandle;

    public native int nativeInit(int stream, MediaInfo md);
    public native int nativeWrite(StreamSample sample);
    public native void nativeClose();

    private native long nativeOpen(int stream, String file);
    public static native void nativeClassInit();
}
