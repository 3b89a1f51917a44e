package com.cylara.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Process helpers: the pid of a child process, and a command's output. */
public final class StreamSdkP {

    private StreamSdkP() {
    }

    /** The child's pid, read from the process object's "pid" field; -1 when it has none. */
    public static int StreamSdkQ(Process process) {
        try {
            Object pid = Reflect.getField(process, "pid");
            return pid instanceof Number ? ((Number) pid).intValue() : -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    /** Runs the command and returns at most maxBytes of its standard output. */
    public static String StreamSdkQ(String[] command, String[] env, int maxBytes) throws Exception {
        Process process = Runtime.getRuntime().exec(command, env);
        InputStream in = process.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[Math.max(1, maxBytes)];
            int n;
            while (out.size() < maxBytes && (n = in.read(buffer, 0, maxBytes - out.size())) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            FileHelper.close(in);
            process.destroy();
        }
    }
}
