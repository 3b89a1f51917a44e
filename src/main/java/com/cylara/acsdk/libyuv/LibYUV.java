/*
 * Java front end to the native libyuv routines for converting, scaling and rotating YUV and RGB
 * frames. It defines the fourcc codes that tag pixel formats, a 4:2:0 frame-size helper and name
 * lookup. Lower-camel wrappers forward to the native methods with both offsets set to zero.
 */
package com.cylara.acsdk.libyuv;

import java.nio.ByteBuffer;

public final class LibYUV {
    /**
     * Each code packs its four ASCII letters into one int, first letter in the low byte;
     * 'I','4','2','0' gives 0x30323449.
     */
    public static final int FOURCC_I420 = LibYUV.fourcc('I', '4', '2', '0');
    public static final int FOURCC_NV21 = LibYUV.fourcc('N', 'V', '2', '1');
    public static final int FOURCC_NV12 = LibYUV.fourcc('N', 'V', '1', '2');
    public static final int FOURCC_YV12 = LibYUV.fourcc('Y', 'V', '1', '2');

    public static int bufferSize(int width, int height) {
        // Width times height is computed in int before the 3/2 factor, e.g. 1280x720 gives
        // 1382400.
        return (3 * (width * height)) >> 1;
    }

    public static int nv21ToI420(ByteBuffer src, ByteBuffer dst, int width, int height) {
        // Offsets are fixed at zero; callers needing other offsets use the native method directly.
        return NV21ToI420(src, 0, dst, 0, width, height);
    }

    public static int nv12ToI420(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return NV12ToI420(src, 0, dst, 0, width, height);
    }

    public static int scaleI420(ByteBuffer src, int srcWidth, int srcHeight, ByteBuffer dst, int dstWidth, int dstHeight) {
        return I420Scale(src, srcWidth, srcHeight, 0, dst, dstWidth, dstHeight, 0);
    }

    public static int i420ToNv21(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return I420ToNV21(src, 0, dst, 0, width, height);
    }

    public static int i420ToNv12(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return I420ToNV12(src, 0, dst, 0, width, height);
    }

    /**
     * Returns the letters for the four known codes and "UNKNOWN" for any other value.
     */
    public static String fourccName(int fourcc) {
        if (fourcc == FOURCC_I420) {
            return "I420";
        } else if (fourcc == FOURCC_NV21) {
            return "NV21";
        } else if (fourcc == FOURCC_NV12) {
            return "NV12";
        } else if (fourcc == FOURCC_YV12) {
            return "YV12";
        } else {
            return "UNKNOWN";
        }
    }

    public static int fourcc(char a, char b, char c, char d) {
        // Casting each char to int before shifting keeps all four bytes, with d landing in bits
        // 24-31.
        return ((int) a) | ((int) b << 8) | ((int) c << 16) | ((int) d << 24);
    }


    /**
     * These bind to native implementations at run time; calling one before its library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native int version();

    public static native int NV21ToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int NV12ToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    /**
     * Unlike the other converters, this takes a single buffer plus a pixel stride and returns
     * nothing.
     */
    public static native void NV12ToNV21(ByteBuffer src, int pixelStride, int width, int height);

    public static native int NV12Scale(ByteBuffer src, int srcWidth, int srcHeight, int srcOffset, ByteBuffer dst, int dstWidth, int dstHeight, int dstOffset);

    public static native int I420Scale(ByteBuffer src, int srcWidth, int srcHeight, int srcOffset, ByteBuffer dst, int dstWidth, int dstHeight, int dstOffset);

    /**
     * FrameConverter passes its dstRotate straight through as rotation, with the source size and
     * the swapped size for dst.
     */
    public static native int I420Rotate(ByteBuffer src, int srcWidth, int srcHeight, int srcOffset, ByteBuffer dst, int dstWidth, int dstHeight, int dstOffset, int rotation);

    /**
     * The RGB-family routines convert between packed RGB layouts and 4:2:0 YUV, both taking an
     * offset into each buffer.
     */
    public static native int I420ToRGB24(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int I420ToNV21(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int I420ToNV12(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int I420ToABGR(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int I420ToARGB(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int RGB24ToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int ABGRToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int BGRAToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int ARGBToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int RGBAToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int NV21ToRGB24(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int NV12ToRGB24(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int ABGRToNV12(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int ABGRToNV21(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int ARGBToNV12(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    public static native int ARGBToNV21(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset, int width, int height);

    /**
     * Takes no arguments and returns nothing; its work is done entirely in native code.
     */
    public static native void nativeClassInit();
}
