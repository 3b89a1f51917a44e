/*
 * Stand-in, not the product: the SDK's repackaged xCrash (com.sq.xcrash, native libxcrash.so),
 * which is not served. Only its Java crash handler is played: init installs an uncaught-exception
 * handler that writes a tombstone text file into the log directory and calls the Java callback;
 * the native and ANR handlers need the native library and are only configured here.
 */
package com.sq.xcrash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public final class XCrash {

    static String logDir;
    static InitParameters params;

    public static synchronized int init(Context context, InitParameters parameters) {
        params = parameters == null ? new InitParameters() : parameters;
        logDir = params.logDir != null ? params.logDir : new File(context.getFilesDir(), "tombstones").getAbsolutePath();
        new File(logDir).mkdirs();
        if (params.javaHandler) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                handleJavaCrash(thread, e);
                if (params.javaRethrow && previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
        return 0;
    }

    static void handleJavaCrash(Thread thread, Throwable e) {
        String path = null;
        String emergency = null;
        String text = "Crash type: 'java'\n"
                + "Crash time: '" + System.currentTimeMillis() + "'\n"
                + "tname: '" + thread.getName() + "'\n\n"
                + "java stacktrace:\n" + Log.getStackTraceString(e) + "\n";
        File file = new File(logDir, "tombstone_" + System.nanoTime() + "_java.xcrash");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
            path = file.getAbsolutePath();
        } catch (IOException io) {
            emergency = text;
        }
        keepAtMost(params.javaLogCountMax);
        if (params.javaCallback != null) {
            try {
                params.javaCallback.onCrash(path, emergency, e);
            } catch (Throwable t) {
                Log.w("xcrash", "crash callback failed", t);
            }
        }
    }

    static void keepAtMost(int max) {
        File[] files = TombstoneManager.getAllTombstones();
        if (max <= 0 || files.length <= max) {
            return;
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        for (int i = 0; i < files.length - max; i++) {
            files[i].delete();
        }
    }

    public static class InitParameters {
        String logDir;
        boolean javaHandler;
        boolean javaRethrow = true;
        int javaLogCountMax = 10;
        ICrashCallback javaCallback;
        // native and ANR settings: kept for the native library, which this stand-in has not
        boolean nativeHandler;
        boolean anrHandler;
        ICrashCallback nativeCallback;
        ICrashCallback anrCallback;

        public InitParameters setLogDir(String dir) { logDir = dir; return this; }
        public InitParameters setLogFileMaintainDelayMs(int ms) { return this; }
        public InitParameters enableJavaCrashHandler() { javaHandler = true; return this; }
        public InitParameters setJavaRethrow(boolean rethrow) { javaRethrow = rethrow; return this; }
        public InitParameters setJavaLogCountMax(int max) { javaLogCountMax = max; return this; }
        public InitParameters setJavaCallback(ICrashCallback callback) { javaCallback = callback; return this; }
        public InitParameters setJavaDumpFds(boolean b) { return this; }
        public InitParameters setJavaDumpNetworkInfo(boolean b) { return this; }
        public InitParameters setJavaDumpAllThreads(boolean b) { return this; }
        public InitParameters setJavaDumpAllThreadsWhiteList(String[] list) { return this; }
        public InitParameters setJavaDumpAllThreadsCountMax(int max) { return this; }
        public InitParameters setJavaLogcatEventsLines(int n) { return this; }
        public InitParameters setJavaLogcatMainLines(int n) { return this; }
        public InitParameters setJavaLogcatSystemLines(int n) { return this; }
        public InitParameters enableNativeCrashHandler() { nativeHandler = true; return this; }
        public InitParameters setNativeCallback(ICrashCallback callback) { nativeCallback = callback; return this; }
        public InitParameters setNativeRethrow(boolean b) { return this; }
        public InitParameters setNativeDumpFds(boolean b) { return this; }
        public InitParameters setNativeDumpMap(boolean b) { return this; }
        public InitParameters setNativeDumpNetwork(boolean b) { return this; }
        public InitParameters setNativeDumpElfHash(boolean b) { return this; }
        public InitParameters setNativeDumpAllThreads(boolean b) { return this; }
        public InitParameters setNativeDumpAllThreadsWhiteList(String[] list) { return this; }
        public InitParameters setNativeDumpAllThreadsCountMax(int max) { return this; }
        public InitParameters setNativeLogCountMax(int max) { return this; }
        public InitParameters setNativeLogcatEventsLines(int n) { return this; }
        public InitParameters setNativeLogcatMainLines(int n) { return this; }
        public InitParameters setNativeLogcatSystemLines(int n) { return this; }
        public InitParameters enableAnrCrashHandler() { anrHandler = true; return this; }
        public InitParameters setAnrCallback(ICrashCallback callback) { anrCallback = callback; return this; }
        public InitParameters setAnrFastCallback(ICrashCallback callback) { return this; }
        public InitParameters setAnrRethrow(boolean b) { return this; }
        public InitParameters setAnrDumpFds(boolean b) { return this; }
        public InitParameters setAnrDumpNetwork(boolean b) { return this; }
        public InitParameters setAnrCheckProcessState(boolean b) { return this; }
        public InitParameters setAnrLogCountMax(int max) { return this; }
        public InitParameters setAnrLogcatEventsLines(int n) { return this; }
        public InitParameters setAnrLogcatMainLines(int n) { return this; }
        public InitParameters setAnrLogcatSystemLines(int n) { return this; }
    }
}
