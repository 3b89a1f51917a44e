/*
 * Records raw ByteBuffer contents to a file for a limited time. open() deletes and recreates the
 * target and sets a deadline; each write() appends the buffer's remaining bytes and closes the
 * file once the deadline has passed; close() logs the final size and duration. A non-null stream
 * is what marks the dump as active, so open must come before write, and any failure in open or
 * write ends the dump through close.
 */
package com.cylara.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class DumpFile {
    public File file;
    public OutputStream stream;
    public long startTime;
    public long endTime;

    public void open(String path, long ms) {
        // The default root is the path StreamSdkF.StreamSdkW returns for this fixed byte array.
        open(new File(StreamSdkF.StreamSdkW(new byte[]{23, 83, 76, 67, 73, 82, 76, 15, 44, 79, 95, 78, 84, 79, 73, 68})), path, ms);
    }

    public void open(File root, String path, long ms) {
        try {
            // A null or empty path leaves the object closed, so later write calls do nothing.
            if (!TextUtils.isEmpty(path)) {
                file = new File(root, path);
                file.delete();
                stream = new FileOutputStream(file);
                startTime = SystemClock.elapsedRealtime();
                // A negative duration means no deadline. Otherwise, for example, ms=5000 at
                // elapsedRealtime 10000 gives endTime 15000.
                if (ms < 0) {
                    endTime = Long.MAX_VALUE;
                } else {
                    endTime = startTime + ms;
                }
                Log.info("DumpFile", "dumpFile_begin: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    public boolean isOpen() {
        return stream != null;
    }

    public void write(ByteBuffer data) {
        try {
            // Reading the field once means the null check and the write use the same reference,
            // even if close() clears the field meanwhile.
            OutputStream s = stream;
            if (s != null) {
                write(s, data);
                // The deadline is checked after writing, so the buffer that crosses it is still
                // stored.
                if (SystemClock.elapsedRealtime() > endTime) {
                    close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * Can be called repeatedly: once the fields are null it only passes null to FileHelper.close,
     * which ignores it.
     */
    public void close() {
        if (file != null) {
            long t = SystemClock.elapsedRealtime() - startTime;
            Log.info("DumpFile", "dumpFile_end: " + file.getAbsoluteFile() + " " + file.length() + ", t=" + t);
            file = null;
        }
        FileHelper.close(stream);
        stream = null;
    }

    // Writes the remaining bytes and leaves the buffer's position and limit unchanged
    public static void write(OutputStream target, ByteBuffer source) {
        try {
            byte[] buffer = new byte[source.remaining()];
            int position = source.position();
            int limit = source.limit();
            ((Buffer) source.get(buffer)).position(position).limit(limit);
            target.write(buffer);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
