/*
 * Binds a native buffer that nativeCreate sets up from a maximum size and a name. Native calls
 * reset the buffer, report how much is readable and writable, and read or write FrameSample and
 * StreamSample objects. All instance calls are private, and only nativeClassInit is reachable from
 * outside the class.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;

public class MMap {
    /**
     * Unlike the demuxers' handles this field is not final, so it can be assigned after
     * construction.
     */
    @SuppressWarnings({"unused","FieldCanBeLocal"})
    public long mNativeHandle;

    private native boolean nativeCreate(long maxSize, String shmName);
    private native void nativeDestroy();
    private native void nativeReset();
    private native long nativeReadable();
    private native long nativeWritable();
    private native boolean nativeReadFrame(FrameSample frame);
    private native boolean nativeWriteFrame(FrameSample frame);
    private native boolean nativeReadStream(StreamSample stream);
    private native boolean nativeWriteStream(StreamSample stream);

    public static native void nativeClassInit();
}
