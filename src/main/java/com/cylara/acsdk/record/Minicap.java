/*
 * Java handle for a native object offering class init, allocation, output setup from media info
 * and a frame byte size, freeing, and a static display-info query.
 */
package com.cylara.acsdk.record;

import com.cylara.acsdk.core.MediaInfo;

public class Minicap
{
    public final long mNativeHandle;

    public Minicap()
    {
        mNativeHandle = 0L;
    }

    public static native void nativeClassInit();
    public native boolean nativeAlloc();
    public native boolean nativeSetOutput(MediaInfo info, int frameBytes);
    public native void nativeFree();
    public static native MediaInfo nativeGetDisplayInfo();
}
