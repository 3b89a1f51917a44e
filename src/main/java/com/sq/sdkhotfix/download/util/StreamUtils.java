/*
 * Copies an input stream into a file through 512 KiB buffers, optionally reporting progress. The
 * stream is closed whichever way the copy ends. closeIO closes several resources quietly.
 */
package com.sq.sdkhotfix.download.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 *     desc  : utils about I/O
 * </pre>
 *
 */
public class StreamUtils {

    public static boolean writeFileFromIS(final File file, final InputStream is, final boolean append, ProgressCallback progressCallback) {
        // Creates the file and its parent directories if they are missing; an existing directory
        // at that path makes this fail.
        if (is == null || !FileUtils.createOrExistsFile(file)) {
            Log.e("FileIOUtils", "create file <" + file + "> failed.");
            return false;
        }
        OutputStream os = null;
        try {
            // With append false an existing file is truncated; with true the data is written after
            // its current end.
            os = new BufferedOutputStream(new FileOutputStream(file, append), 512 * 1024);
            byte[] data = new byte[512 * 1024];
            int len;

            if (progressCallback == null) {
                while ((len = is.read(data)) != -1) {
                    os.write(data, 0, len);
                }
            } else {
                int totalLength = 0;
                // available() is only the stream's own estimate of readable bytes, taken once
                // before reading, and serves as the total for progress.
                double available = is.available();
                progressCallback.onProgress(0d);

                while ((len = is.read(data)) != -1) {
                    totalLength += len;//增加长度
                    os.write(data, 0, len);
                    // Reports a fraction, not a percentage: if available() gave 1,048,576 and
                    // reads so far total 524,288 bytes, 0.5 is passed.
                    progressCallback.onProgress(totalLength / available);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // This method owns the input stream and closes it even on failure, so callers must not
            // reuse it.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Close io.
     *
     * @param closeables closeables
     */
    public static void closeIO(final Closeable... closeables) {
        // Null entries are skipped and a failing close is ignored, so every later resource still
        // gets its close call.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public interface ProgressCallback {
        void onProgress(double percent);
    }
}
