package com.cylara.utils;

import java.io.InputStream;
import java.lang.reflect.Field;

/** Child processes: the pid of one, and a command's output. */
public final class StreamSdkP {
    /** The pid of a started process (read from its "pid" field), or -1. */
    public static int StreamSdkQ(Process process) {
        try {
            Field f = process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            return f.getInt(process);
        } catch (Throwable e) {
            return -1;
        }
    }

    /** Runs a command and returns at most max bytes of its standard output ("" on failure). */
    public static String StreamSdkQ(String[] cmd, String[] env, int max) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd, env);
            InputStream in = process.getInputStream();
            byte[] buf = new byte[max];
            int n = 0, r;
            while (n < max && (r = in.read(buf, n, max - n)) > 0)
                n += r;
            return new String(buf, 0, n);
        } catch (Throwable e) {
            return "";
        } finally {
            if (process != null)
                process.destroy();
        }
    }
}
