/*
 * Logs asynchronously to files. The ILog methods format a line with the time, process id, thread
 * id, level and tag, then post it to a HandlerThread created in the constructor. On that thread
 * FileLogger.handleMessage opens the output lazily, writes each line as plain text or encrypts it
 * with the supplied Cipher and Base64-encodes it, and flushes every 16 writes. When rotateInterval
 * is positive, it switches to a new timestamped file after each interval and prunes older files
 * through cleanOldFiles and listLogFiles. The stream and rotation state are only touched on the
 * handler thread.
 */
package com.cylara.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.crypto.Cipher;

public abstract class StreamSdkY implements ILog, Handler.Callback {
    public static final byte[] NEWLINE = "\n".getBytes();

    public static byte[] newline() { return NEWLINE; }

    /**
     * The two-argument constructor writes a single file with no rotation (maxFile 1, interval 0).
     */
    public static class FileLogger extends StreamSdkY {
        public long writeCount;

        public FileLogger(Cipher cipher, String fileName) {
            this(cipher, fileName, 1, 0);
        }
        public FileLogger(Cipher cipher, String fileName, int maxFile, long rotateInterval) {
            super("FileLogger", cipher, fileName, maxFile, rotateInterval);
        }

        /**
         * With rotateInterval <= 0 it opens fileName itself, truncating any existing content.
         * Otherwise it prunes old files, then opens a file named from the text before the first
         * dot, "_", a MM-dd_HH-mm-ss stamp, "." and the segment after that dot, so app.log becomes
         * app_<stamp>.log. A name without a dot makes parts[1] throw, so null is returned. On
         * success the next rotation time is set rotateInterval milliseconds of uptime ahead.
         */
        private OutputStream openStream() {
            OutputStream output = null;
            try {
                if (rotateInterval <= 0) {
                    output = new FileOutputStream(new File(dir, fileName));
                }
                else {
                    cleanOldFiles();
                    String[] parts = fileName.split("\\.");
                    SimpleDateFormat df = new SimpleDateFormat("MM-dd_HH-mm-ss");
                    output = new FileOutputStream(new File(dir, parts[0] + "_" + df.format(new Date()) + "." + parts[1]));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (rotateInterval > 0) {
                rotateAt = SystemClock.uptimeMillis() + rotateInterval;
            }
            return output;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Opened lazily on the first message, and again after an error has dropped it.
                if (output == null) output = openStream();
                if (output != null) {
                    byte[] data = ((String)msg.obj).getBytes();
                    if (cipher == null) {
                        output.write(data);
                    }
                    else {
                        // doFinal resets the cipher after each call, so every log line is a
                        // separate ciphertext, written as one Base64 line with its own newline.
                        // The cipher must already be initialized for encryption, or doFinal throws
                        // into the catch below.
                        data = cipher.doFinal(data);
                        data = Base64.encode(data, Base64.NO_WRAP);
                        output.write(data);
                        output.write(newline());
                    }

                    // Rotation is checked after the write, so the line that crosses the deadline
                    // stays in the old file.
                    if (rotateInterval > 0 && rotateAt > 0 && SystemClock.uptimeMillis() >= rotateAt) {
                        FileHelper.close(output);
                        output = openStream();
                    }

                    writeCount += 1;
                    // When the counter reaches 16 its low four bits are zero, so every 16th write
                    // flushes and resets the counter.
                    if ((writeCount & 0x0f) == 0) {
                        writeCount = 0;
                        output.flush();
                    }
                }
            }
            catch (Exception e) {
                // The failed stream is dropped so the next message tries to open a new one;
                // returning true marks the message as handled.
                e.printStackTrace();
                FileHelper.close(output);
                output = null;
            }
            return true;
        }
    }


    public OutputStream output;
    /**
     * Uptime in milliseconds at which the current rotated file is replaced; it stays 0 when
     * rotation is off.
     */
    public long rotateAt;
    public final int pid = android.os.Process.myPid();
    /**
     * SimpleDateFormat is not thread-safe; its only use here is inside the synchronized write.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    public final Cipher cipher;
    public final File dir;
    public final String fileName;
    public final int maxFiles;
    public final long rotateInterval;
    /**
     * When this is null, write drops messages.
     */
    public Handler handler;

    /**
     * fileName is split into a parent directory and a bare name, which file opening and cleanup
     * both use. The HandlerThread starts here, and its Handler delivers messages to this object's
     * handleMessage.
     */
    public StreamSdkY(String threadName, Cipher cipher, String fileName, int maxFiles, long rotateInterval) {
        File file = new File(fileName);
        this.cipher = cipher;
        this.dir = file.getParentFile();
        this.fileName = file.getName();
        this.maxFiles = maxFiles;
        this.rotateInterval = rotateInterval;

        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        this.handler = new Handler(thread.getLooper(), this);
    }

    /**
     * Turns the name into a regex for rotated files (app.log becomes app_.*_.*.log), lists the
     * matches newest first and deletes all past the first maxFiles. With maxFiles 2 and five
     * matches, the three oldest go. openStream calls this before creating its new file, so up to
     * maxFiles older files remain beside it.
     */
    public void cleanOldFiles() {
        final String pattern = fileName.replace(".", "_.*_.*.");
        File[] files = listLogFiles(dir, pattern);
        if (files != null) {
            if (files.length > maxFiles) {
                for (int i = files.length - 1; i >= maxFiles; i -= 1) {
                    files[i].delete();
                }
            }
        }
    }

    @Override
    public void debug(String tag, String msg) { write("D", tag, msg); }
    @Override
    public void error(String tag, String msg) { write("E", tag, msg); }
    @Override
    public void info(String tag, String msg) { write("I", tag, msg); }
    @Override
    public void warn(String tag, String msg) { write("W", tag, msg); }

    /**
     * Runs on the caller's thread: it formats the date, the pid and tid right-aligned in five
     * columns, the level letter, "tag: msg" and a newline, then posts the line as message what 1.
     * The handler thread does the I/O.
     */
    private synchronized void write(String level, String tag, String msg) {
        Handler handler = this.handler;
        if (handler != null) {
            String log = String.format("%s %5d %5d %s %s: %s\n", dateFormat.format(new Date()), pid, android.os.Process.myTid(), level, tag, msg);
            handler.sendMessage(Message.obtain(null, 1, log));
        }
    }

    /**
     * Returns the files in dir whose names fully match pattern as a regex, sorted newest first by
     * modification time, or null if dir cannot be listed.
     */
    public static File[] listLogFiles(File dir, final String pattern) {
        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.matches(pattern);
            }
        });
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }
        return files;
    }
}
