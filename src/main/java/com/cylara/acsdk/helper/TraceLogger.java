/*
 * Buffers timestamped trace lines in a shared singleton while a listener is set, then hands them
 * to that listener once and empties the buffer until reset rearms it.
 */
package com.cylara.acsdk.helper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class TraceLogger {
    public Listener listener;

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    public final List<String> logs = Collections.synchronizedList(new LinkedList<>());

    /**
     * Blocks repeat flushes until reset clears it.
     */
    public boolean flushed;

    public static class Holder {
        public static final TraceLogger INSTANCE = new TraceLogger();
    }

    public static TraceLogger getInstance() {
        return TraceLogger.Holder.INSTANCE;
    }

    public TraceLogger() {
    }

    public interface Listener {
        void onFlush(int sessID, List<String> traces);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        logs.clear();
        flushed = false;

        // Recorded only if a listener was already set.
        log("TraceLog start ...");
    }

    public synchronized void log(String log) {
        if (listener != null) {
            // With no listener, lines are dropped, not kept for later.
            logs.add("[" + dateFormat.format(new Date()) + "] " + log);
        }
    }

    public synchronized void log(String format, Object... args) {
        if (listener != null) {
            logs.add("[" + dateFormat.format(new Date()) + "] " + String.format(format, args));
        }
    }

    public void notifyListener(int sessionID) {
        if (listener != null && !flushed) {
            flushed = true;
            // The listener gets the live list, which is cleared right after, so it must copy
            // anything it keeps.
            listener.onFlush(sessionID, logs);
            logs.clear();
        }
    }
}
