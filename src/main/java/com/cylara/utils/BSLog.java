/*
 * Routes log lines from Java and from native code to a replaceable ILog delegate, which by default
 * writes to android.util.Log. Messages below the static level are dropped. Java messages get a
 * [bs-java] tag prefix plus the caller's file, line and method, while native messages arrive as
 * UTF-8 byte buffers and get a [bs-jni] prefix. setup installs a BSLog as the Log logger when none
 * is set, and applyLevel sets the Java threshold and Log's level, and the native level when it is
 * positive.
 */
package com.cylara.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class BSLog implements ILog {

    /**
     * Uses android.util.Log priorities (DEBUG 3 < INFO 4 < WARN 5 < ERROR 6): with level WARN an
     * INFO message returns early. Priorities without a case, such as VERBOSE, produce no output.
     */
    public static final void log(int level, String tag, String msg) {
        if (BSLog.level > level) {
            return;
        }

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Picks a frame at a fixed depth, clamped to the last frame for short stacks; if the call
        // chain leading into log changes length, the reported file and line shift.
        StackTraceElement stelem = stack[Math.min(5, stack.length - 1)];
        String fir = "[bs-java][" + tag + "]";
        String sec = String.format("[%s:%d:%s()] %s", stelem.getFileName(), stelem.getLineNumber(), stelem.getMethodName(), msg);

        switch (level) {
            case android.util.Log.DEBUG:
                delegate.debug(fir, sec);
                break;

            case android.util.Log.ERROR:
                delegate.error(fir, sec);
                break;

            case android.util.Log.INFO:
                delegate.info(fir, sec);
                break;

            case android.util.Log.WARN:
                delegate.warn(fir, sec);
                break;
        }
    }

    /**
     * Decoding consumes the buffers' remaining bytes. Malformed UTF-8 prints a stack trace and
     * logs nothing.
     */
    public static final void jnilog(int level, ByteBuffer tag, ByteBuffer msg) {
        if (BSLog.level > level)
            return;

        try {
            CharsetDecoder dec = Charset.forName("UTF-8").newDecoder();
            String fir = "[bs-jni][" + dec.decode(tag).toString() + "]";
            String sec = dec.decode(msg).toString();

            switch (level) {
                case android.util.Log.DEBUG:
                    delegate.debug(fir, sec);
                    break;

                case android.util.Log.ERROR:
                    delegate.error(fir, sec);
                    break;

                case android.util.Log.INFO:
                    delegate.info(fir, sec);
                    break;

                case android.util.Log.WARN:
                    delegate.warn(fir, sec);
                    break;
            }

        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses one level for Java and native; a level of zero or below leaves the native side
     * unchanged.
     */
    public static void setLevel(int level) {
        applyLevel(level, level);
    }

    /**
     * Replaces the output target first, then registers a BSLog with Log if none is set.
     */
    public static void setup(ILog cb) {
        delegate = cb;
        setup();
    }

    /**
     * Each instance method forwards to the static log, so calls arriving through Log pass the
     * level check and reach the delegate.
     */
    @Override
    public void debug(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //////////////////////// implementations
    ////////////////////////////////////////////////////////////////////////////////

    public static CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
    /**
     * Volatile so a level change on one thread is seen by logging threads without locking.
     */
    public static volatile int level = android.util.Log.DEBUG;
    public static ILog delegate = new ILog() {
        @Override
        public void debug(String tag, String msg) {
            android.util.Log.d(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            android.util.Log.e(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            android.util.Log.i(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            android.util.Log.w(tag, msg);
        }
    };

    public static void setup() {
        if (Log.getLogger() == null) {
            Log.setLogger(new BSLog());
        }
    }

    public static void applyLevel(int level, int jniLevel) {
        BSLog.level = level;
        Log.setLevel(level);
        if (jniLevel > 0) {
            nativeSetLevel(jniLevel);
        }
    }

    /**
     * Implemented in a native library; calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeSetLevel(int level);
}
