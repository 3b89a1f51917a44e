/*
 * Java holder for a native GL program whose handle is allocated in the constructor and kept final.
 * All work happens natively: nativeInit takes a video format and texture target, nativeSetTexInfo
 * sets texture size, flags and flip, nativeUpdateVBO sets a rectangle, and nativeDrawBuffer and
 * nativeDrawTex draw from a buffer or a texture. nativeValid reports a boolean state.
 */
package com.cylara.acsdk.gles;

import java.nio.ByteBuffer;

public final class GLESProgram {
    public final long mNativeHandle;

    public GLESProgram() {
        mNativeHandle = nativeAlloc();
    }

    public static native long nativeAlloc();
    private native void nativeFree();

    public native int nativeInit(final int videoFormat,
                                 final int textureTarget);

    public native void nativeSetTexInfo(final int textureId,
                                        final int vw, final int vh,
                                        final int flags,
                                        final boolean flip);

    public native void nativeUpdateVBO(final float x, final float y,
                                       final float w, final float h,
                                       final boolean clear);

    public native void nativeDrawBuffer(ByteBuffer buffer,
                                        final int width);

    public native void nativeDrawTex(final int textureTarget,
                                     final int textureId,
                                     final int width);

    public native boolean nativeValid();

    public static native void nativeClassInit();
}
