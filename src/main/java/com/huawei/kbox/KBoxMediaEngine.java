/*
 * Wraps a native media engine whose methods are all JNI calls; constructing it initialises the
 * engine with a module mask.
 */
package com.huawei.kbox;

import com.cylara.acsdk.core.MediaInfo;

public final class KBoxMediaEngine {
    public KBoxMediaEngine() {
        // Both bits are set, so the mask passed is 3; the boolean result is ignored.
        nativeInit(0x0001 | 0x0002);
    }

    public static native void nativeClassInit();

    public static native String nativeGetVersion();

    private native void nativeDeInit();

    private native boolean nativeInit(int moduleMark);

    public native boolean nativeSetVideoParams(MediaInfo params);

    private native boolean nativeStartVideo(MediaInfo params);

    private native void nativeStopModule(int moduleMark);

    private native boolean nativeStartAudio(MediaInfo params);

    public native boolean nativeGenerateKeyFrame();
}
