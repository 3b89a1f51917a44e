/*
 * Holds a native handle that the constructor sets to 0 instead of calling nativeAlloc. The field
 * is public and non-final so it can take the value that the static nativeAlloc returns.
 * nativeConvert takes a texture id and returns a FrameSample.
 */
package com.cylara.acsdk.gles;

import com.cylara.acsdk.core.FrameSample;

public final class Rgb2Yuv {
    public long mNativeHandle;

    public Rgb2Yuv() {
        mNativeHandle = 0;
    }

    public static native long nativeAlloc(final long sharedEglCore);

    private native void nativeFree();

    public native int nativeInit(final int VFormat,
                                 final int IFormat);

    public native void nativeDumpTexture(final String dumpFn, final int textureId);

    public native FrameSample nativeConvert(final int textureId,
                                            final int useGLShader,
                                            final boolean useGLCopy);

    public static native void nativeClassInit();
}
