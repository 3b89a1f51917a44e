/*
 * Converts one raw YUV frame into another format, size and orientation by routing it through I420.
 * convert first turns the source into I420 in a reused scratch buffer. It then rotates the frame
 * when source and destination orientations differ, scales it when the size still differs, and
 * writes the requested layout into the caller's buffer. setSrcSize and setDstSize must be called
 * first, since both the pipeline and the scratch-buffer sizing read those fields.
 */
package com.cylara.acsdk.libyuv;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class FrameConverter {
    /**
     * Scratch buffers kept between calls and grown by ensureBuffer; each holds the I420 frame for
     * one stage: format conversion, rotation or scaling.
     */
    public ByteBuffer tempBuffer;
    public ByteBuffer rotateBuffer;
    public ByteBuffer scaleBuffer;

    /**
     * These are libyuv fourcc values as compared in toI420 and fromI420, not Android constants;
     * the two static helpers map Android values to them.
     */
    public int srcFormat;
    public int dstFormat;

    public int srcWidth;
    public int srcHeight;

    public int dstWidth;
    public int dstHeight;

    public static int toLibYuvImageFormat(int format) {
        // Accepts only Android camera NV21 and YV12 values; any other value throws.
        if (format == ImageFormat.NV21) {
            return LibYUV.FOURCC_NV21;
        } else if (format == ImageFormat.YV12) {
            return LibYUV.FOURCC_YV12;
        } else {
            throw new RuntimeException("Not match any format");
        }
    }

    // Maps MediaCodec color formats to libyuv fourcc values.
    public static int toLibYuvFormat(int format) {
        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            return LibYUV.FOURCC_I420;
        } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            return LibYUV.FOURCC_NV12;
        } else {
            throw new RuntimeException("Not match any format");
        }
    }

    public void setSrcSize(int srcFormat, int srcWidth, int srcHeight) {
        this.srcFormat = srcFormat;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
    }

    public void setDstSize(int dstFormat, int dstWidth, int dstHeight) {
        this.dstFormat = dstFormat;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
    }

    public ByteBuffer convert(ByteBuffer src, ByteBuffer dst, int dstRotate) {
        src = toI420(src, srcFormat, srcWidth, srcHeight);
        int rotateWidth = srcWidth;
        int rotateHeight = srcHeight;

        // Rotation runs only when one frame is landscape and the other portrait. For example, a
        // 640x480 source with a 480x640 destination gives a rotated frame 480 wide and 640 high.
        // If both frames share an orientation, or either is square, no rotation happens and
        // dstRotate is not used.
        if ((srcWidth > srcHeight && dstWidth < dstHeight)
                || (srcWidth < srcHeight && dstWidth > dstHeight)) {
            rotateBuffer = ensureBuffer(rotateBuffer);
            LibYUV.I420Rotate(src, srcWidth, srcHeight, 0,
                    rotateBuffer, rotateHeight, rotateWidth, 0, dstRotate);
            src = rotateBuffer;
            rotateWidth = srcHeight;
            rotateHeight = srcWidth;
        }

        // Compares against the post-rotation size, so a 640x480 frame rotated to 480x640 for a
        // 480x640 target skips scaling.
        if (rotateWidth != dstWidth || rotateHeight != dstHeight) {
            scaleBuffer = ensureBuffer(scaleBuffer);
            LibYUV.scaleI420(src, rotateWidth, rotateHeight, scaleBuffer, dstWidth, dstHeight);
            src = scaleBuffer;
            rotateWidth = dstWidth;
            rotateHeight = dstHeight;
        }
        dst = fromI420(src, dst, dstFormat, rotateWidth, rotateHeight);
        return dst;
    }

    private ByteBuffer toI420(ByteBuffer src, int srcFormat, int srcWidth, int srcHeight) {
        // A 4:2:0 frame takes 12 bits per pixel, e.g. 640x480 needs 460800 bytes.
        int I420Size = (srcWidth * srcHeight) * 3 >> 1;
        ByteBuffer out;

        // YV12 stores Y, then V, then U, while I420 wants Y, U, V, so the chroma planes are copied
        // in swapped order. For a 4x2 frame, Y is bytes 0-7 and the chroma planes are 8-9 and
        // 10-11; the copy order is 0-7, 10-11, 8-9.
        if (srcFormat == LibYUV.FOURCC_YV12) {
            tempBuffer = ensureBuffer(tempBuffer);
            int ypsize = srcWidth * srcHeight;
            int ysOffset = 0;
            int ypsStride = ysOffset + ypsize;
            int cpsize = ypsize >> 2;
            int cbsOffset = ypsStride + cpsize;

            ((Buffer) src).limit(ysOffset + ypsize).position(ysOffset);
            tempBuffer.put(src);
            ((Buffer) src).limit(cbsOffset + cpsize).position(cbsOffset);
            tempBuffer.put(src);
            ((Buffer) src).limit(cbsOffset).position(ypsStride);
            tempBuffer.put(src);
            out = tempBuffer;
        } else if (srcFormat == LibYUV.FOURCC_NV12) {
            tempBuffer = ensureBuffer(tempBuffer);
            LibYUV.nv12ToI420(src, tempBuffer, srcWidth, srcHeight);
            out = tempBuffer;
        } else if (srcFormat == LibYUV.FOURCC_NV21) {
            tempBuffer = ensureBuffer(tempBuffer);
            LibYUV.nv21ToI420(src, tempBuffer, srcWidth, srcHeight);
            out = tempBuffer;
        } else {
            // I420, or any unrecognised format, passes through unchanged.
            out = src;
        }

        ((Buffer) src).limit(I420Size).position(0);
        ((Buffer) out).limit(I420Size).position(0);
        return out;
    }

    private ByteBuffer ensureBuffer(ByteBuffer byteBuffer) {
        // One size fits every stage: the larger of the source and destination I420 sizes, e.g.
        // 640x480 and 1280x720 give 1382400 bytes.
        int size = Math.max(LibYUV.bufferSize(srcWidth, srcHeight), LibYUV.bufferSize(dstWidth, dstHeight));
        // A new direct buffer is allocated only when none exists or the old one is too small, so a
        // steady frame size reuses memory.
        if (byteBuffer == null || byteBuffer.capacity() < size) {
            byteBuffer = ByteBuffer.allocateDirect(
                    size
            );
        }
        ((Buffer) byteBuffer).clear();
        return byteBuffer;
    }

    public static ByteBuffer fromI420(ByteBuffer src, ByteBuffer dst, int dstFormat, int rotateWidth, int rotateHeight) {
        int I420Size = (rotateWidth * rotateHeight * 3) >> 1;

        ((Buffer) dst).clear();

        if (dstFormat == LibYUV.FOURCC_I420) {
            ((Buffer) src).limit(I420Size).position(0);
            dst.put(src);
        } else if (dstFormat == LibYUV.FOURCC_YV12) {
            // The source planes are Y, U, V, and YV12 needs Y, V, U, so the second chroma plane is
            // written before the first.
            int ysOffset = 0;
            int ypsize = rotateWidth * rotateHeight;
            int ypsStride = ysOffset + ypsize;
            int cpsize = ypsize >> 2;
            int cbsOffset = ypsStride + cpsize;

            // copy y
            ((Buffer) src).limit(ysOffset + ypsize).position(ysOffset);
            dst.put(src);

            // copy v
            ((Buffer) src).limit(cbsOffset + cpsize).position(cbsOffset);
            dst.put(src);

            // copy u
            ((Buffer) src).limit(cbsOffset).position(ypsStride);
            dst.put(src);
        } else if (dstFormat == LibYUV.FOURCC_NV12) {
            LibYUV.i420ToNv12(src, dst, rotateWidth, rotateHeight);
        } else if (dstFormat == LibYUV.FOURCC_NV21) {
            LibYUV.i420ToNv21(src, dst, rotateWidth, rotateHeight);
        }

        ((Buffer) src).limit(I420Size).position(0);
        ((Buffer) dst).limit(I420Size).position(0);
        return dst;
    }
}
