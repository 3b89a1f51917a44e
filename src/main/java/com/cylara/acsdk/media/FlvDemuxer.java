/*
 * Wraps a native FLV demuxer, with every operation a native call: setting output info, opening a
 * file, starting, pausing and closing. nativeClassInit is the static, per-class entry point.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.MediaInfo;

public class FlvDemuxer {
    /**
     * Final and set to zero here, and no Java code in this class writes it.
     */
    @SuppressWarnings("unused")
    public final long mNativeHandle = 0;

    public native boolean nativeSetOutputInfo(int stream, MediaInfo mediaInfo);
    public native boolean nativeOpen(String file);
    public native boolean nativePause(boolean pause);
    public native boolean nativeStart(boolean realtime);
    public native void nativeClose();

    public static native void nativeClassInit();
}
