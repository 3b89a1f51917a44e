package com.elroVia.util;

import java.nio.ByteBuffer;

public class ByteBufferUtils {

    public static ByteBuffer getEmptyByteBuffer() {
        return ByteBuffer.allocate(0);
    }

    /**
     * Returns the amounts of bytes which were transferred from src to dst.
     * The src ByteBuffer's position will be forwarded by the amount of the returned bytes.
     * The dst ByteBuffer's position will be forwarded by the amount of the returned bytes.
     */
    public static int transferByteBuffer(ByteBuffer src, ByteBuffer dst) {
        if (src == null || dst == null) {
            throw new IllegalArgumentException();
        }
        final int srcRemaining = src.remaining();
        final int dstRemaining = dst.remaining();
        if (srcRemaining > dstRemaining) {
            // Only reached when src holds more than dst can take, so this always equals
            // dstRemaining.
            final int sourceNewLimit = Math.min(srcRemaining, dstRemaining);
            final int sourceOldLimit = src.limit();
            // Capping the src limit keeps put from overflowing dst, which would throw
            // BufferOverflowException.
            src.limit(src.position() + sourceNewLimit);
            dst.put(src); // src position will be set to limit
            // Restores the limit so the untransferred tail of src stays readable for the next
            // call.
            src.limit(sourceOldLimit);
            return sourceNewLimit;
        }
        else {
            dst.put(src); // src position will be set to limit
            return srcRemaining;
        }
    }
}
