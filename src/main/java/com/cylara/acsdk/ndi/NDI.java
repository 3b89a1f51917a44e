/*
 * Declares the Java side of a native binding: a static allocator and class initializer, plus
 * methods that set audio and video parameters, poll tally with a timeout, and send timestamped AAC
 * and H.264 buffers with an explicit size, or PCM and YUV buffers without one.
 */
package com.cylara.acsdk.ndi;

import java.nio.ByteBuffer;

public class NDI {
    public long mNativeHandle;

    public static native long nativeAlloc(String name);

    private native void nativeAudioParams(int sampleRate, int channels, int bitrate);

    public static native void nativeClassInit();

    private native void nativeFree();

    private native int nativeGetTally(int timeout);

    private native void nativeSendAAC(long timestamp, int size, ByteBuffer buffer);

    private native void nativeSendH264(long timestamp, int size, ByteBuffer buffer);

    private native void nativeSendPCM(long timestamp, ByteBuffer buffer);

    private native void nativeSendYUV(long timestamp, ByteBuffer buffer);

    private native void nativeVideoParams(int width, int height, int frameRate, int bitrate);
}
