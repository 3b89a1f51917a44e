/*
 * Stream helpers. readFully drains an input stream into a byte buffer in 8 KB chunks. closeQuietly
 * closes any number of resources, printing close failures instead of throwing them.
 */
package com.sq.api.core.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public class IoUtils {

    /**
     * Reads {@code in} into a byte array using a fixed-size buffer.
     */
    public static ByteArrayOutputStream readFully(InputStream in) {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream yields an empty buffer rather than an error.
        if (in == null) {
            return out;
        }
        try {
            for (int count; (count = in.read(buffer)) > -1; ) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            // Read failures are rethrown unchecked, after the finally block has closed both
            // streams.
            throw new RuntimeException(e);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so the returned buffer stays
            // readable.
            IoUtils.closeQuietly(out, in);
        }

        return out;
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
