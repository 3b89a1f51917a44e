/*
 * Groups static native calls that take stream samples and return int status codes; all their
 * behaviour lives in native code.
 */
package com.cylara.acsdk.codec;

import com.cylara.acsdk.core.StreamSample;

public class Amlogic {
    public static native int nativeInit();
    public static native int nativeAudioVideoInit();
    public static native int nativeInject(StreamSample sample);
    public static native int nativeStop();
    public static native int nativeUninit();
}
