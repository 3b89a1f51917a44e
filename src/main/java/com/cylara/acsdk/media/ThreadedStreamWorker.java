/*
 * Runs a filter stage on its own thread. init starts one thread named after the filter, and run
 * calls open, then process repeatedly until the stopped flag is set or the thread is interrupted,
 * then close. The thread checker gets 1 at start and 2 at exit. stop only interrupts, while
 * release sets stopped, interrupts, waits for the thread and then drops it.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.utils.Log;

public abstract class ThreadedStreamWorker extends BaseFilter implements Runnable {
    public Thread thread;

    public ThreadedStreamWorker(String logtag, int number, Filter next) {
        super(logtag, number, next);
    }

    public abstract void open();
    public abstract void process();
    public abstract void close();

    /**
     * Message-based processing is not used by this worker and always reports false.
     */
    @Override
    public boolean process(Object msg) {
        return false;
    }

    @Override
    public void run() {
        AcsStatistic.nativeThreadCheckerUpdate(name + "-" + logTag, 1);

        open();
        while (!stopped && !Thread.currentThread().isInterrupted()) {
            // Exceptions from one pass are swallowed so the loop keeps running; Errors are not
            // caught and end the thread without calling close.
            try {
                process();
            } catch (Exception e) {
                // keep the worker loop running
            }
        }

        close();

        AcsStatistic.nativeThreadCheckerUpdate(name + "-" + logTag, 2);
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);

        // One thread per instance: a repeated init starts nothing new, and only after release
        // clears the field can a later init start another thread.
        if (thread == null) {
            thread = new Thread(this, name);
            thread.start();
        }
    }

    @Override
    public void stop() {
        super.stop();

        if (thread != null) {
            Log.info(name, logTag + "[Thread] interrupt." );
            thread.interrupt();
        }
    }

    @Override
    public void release() {
        if (thread != null) {
            try {
                stopped = true;
                long t = Clock.uptimeMillis();
                Log.info(name, logTag + "[Thread] quit." );
                thread.interrupt();
                // Blocks until run returns, that is, until the current process pass and close have
                // finished; if the wait is interrupted, the method returns early but finally still
                // clears the field.
                thread.join();
                Log.info(name, logTag + "[Thread] exit. t=" + (Clock.uptimeMillis()-t));
            } catch (Exception e) {
                return;
            } finally {
                thread = null;
            }
        }
    }
}
