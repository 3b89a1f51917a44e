/*
 * Java handle for a native RTMP object built from fps, GOP and a write-only flag, with open,
 * close, sample writing and free.
 */
package com.cylara.acsdk.rtmp;

import com.cylara.acsdk.core.StreamSample;

public class RTMP2
{

    public native int nativeWrite(StreamSample sample);

    public long mNativeHandle;
    private native long nativeAlloc(int fps, int gop, boolean writeOnly);

    public native int nativeOpen(String url, int timeout);
    public native void nativeClose();

    public native void nativeFree();
    public static native void nativeClassInit();
}
