/*
 * Wraps a native EGL renderer whose handle is allocated at construction, optionally sharing an
 * existing EGL core. It draws either an external OES texture fed through a SurfaceTexture or a raw
 * buffer onto an output surface set with setOutputSurface, and draw returns false until that
 * surface is set. When frameReader asks for it, pixels are read back after each draw. destroy
 * releases the Java-side texture objects, then the output, then the native object.
 */
package com.cylara.acsdk.gles;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.StreamSdkR;

import java.nio.ByteBuffer;

public class EglRender {
    public final long mNativeHandle;
    public SurfaceTexture surfaceTexture;
    public Surface outputSurface;
    public int textureId;
    public boolean outputReady;
    public StreamSdkR frameReader;

    public EglRender() {
        // Passes a zero shared core and zero flags to nativeAlloc.
        this(0, 0);
    }

    public EglRender(final long sharedEglCore, final int flags) {
        mNativeHandle = nativeAlloc(sharedEglCore, flags);
    }

    public void destroy() {
        release();
        releaseOutput();
        nativeFree();
    }

    public native long nativeGetSharedEglCore();

    /**
     * outputReady becomes true only after the native call returns, which enables draw.
     */
    public void setOutputSurface(Surface output, int videoFormat, int frameFormat) {
        nativeSetOutputSurface(output, videoFormat, frameFormat);
        outputReady = true;
    }

    public void releaseOutput() {
        nativeReleaseOutputSurface();
        outputReady = false;
    }

    /**
     * GL texture creation needs a current GL context. When externalOes is false nothing is
     * created, existing fields are left alone, and null is returned.
     */
    public Surface createOutputSurface(final boolean externalOes) {
        if (externalOes) {
            textureId = TextureHelper.createTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            outputSurface = new Surface(surfaceTexture);
            return outputSurface;
        }
        return null;
    }

    public void setTexInfo(final int textureId, final int textureTarget, final int vw, final int vh) {
        nativeSetTexInfo(textureId, textureTarget, vw, vh);
    }

    public void setInputFormat(final int videoFormat) {
        nativeSetInputFormat(videoFormat);
    }

    public boolean drawAndSwap(ByteBuffer dataY, final int width) {
        // Short-circuit: buffers are swapped only when draw returns true.
        return draw(dataY, width) && nativeSwapBuffers();
    }

    // 有 surfaceTexture 时绘制纹理，否则绘制 dataY 缓冲
    public boolean draw(ByteBuffer dataY, final int width) {
        // Without an output surface nothing is drawn or read back.
        if (outputReady) {
            try {
                if (surfaceTexture != null) {
                    // Latches the newest producer frame into the OES texture before it is drawn.
                    surfaceTexture.updateTexImage();
                    return nativeDrawTex(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, width);
                }
                return nativeDrawBuffer(dataY, width);
            } finally {
                // Runs after either draw branch, even if it threw, when frameReader is set and its
                // StreamSdkW() returns true; the read-back sample's data is passed to StreamSdkQ.
                if (frameReader != null && frameReader.StreamSdkW()) {
                    final FrameSample frameSample = nativeReadPixels();
                    if (frameSample != null) {
                        frameReader.StreamSdkQ(frameSample.data);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each resource is nulled or zeroed after release, so repeated calls are harmless; a textureId
     * of 0 counts as no texture.
     */
    public void release() {
        if (outputSurface != null) {
            outputSurface.release();
            outputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId > 0) {
            TextureHelper.deleteTexture(textureId);
            textureId = 0;
        }
    }

    public native void nativeMakeCurrent();

    public static native long nativeAlloc(long sharedEglCore, int flags);

    public native void nativeFree();

    public native boolean nativeDrawBuffer(ByteBuffer dataY, int width);

    public native boolean nativeDrawTex(int textureTarget, int textureId, int width);

    public native boolean nativeSwapBuffers();

    public native void nativeReleaseOutputSurface();

    public native void nativeSetOutputSurface(Surface output, int videoFormat, int frameFormat);

    public native void nativeSetTexInfo(int textureId, int textureTarget, int vw, int vh);

    public native void nativeSetInputFormat(int videoFormat);

    public native FrameSample nativeReadPixels();

    public static native void nativeClassInit();
}
