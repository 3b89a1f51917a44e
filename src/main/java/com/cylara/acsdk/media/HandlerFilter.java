/*
 * Base for filters that do their work on a dedicated HandlerThread: init() starts the thread once
 * and binds a Handler whose messages go to the subclass's handleMessage, and release() quits and
 * joins it, after which init() can create a new one. onPrepared() runs on the new thread before
 * its loop starts and onExit() after the loop ends.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.utils.Log;

public abstract class HandlerFilter extends BaseFilter implements Handler.Callback {
    public HandlerFilter(String name, int type, Filter next) {
        super(name, type, next);
    }

    public HandlerThread handlerThread;
    public Handler handler;

    public final Handler getHandler() {
        return this.handler;
    }

    public final boolean hasMessages(int what) {
        return handler != null && handler.hasMessages(what);
    }

    public abstract void onPrepared();
    public abstract void onExit();

    public final void sendMessage(int what) {
        sendMessage(Message.obtain(null, what));
    }

    public final void sendMessage(Message message) {
        sendMessageDelayed(message, 0);
    }

    public final void sendMessageDelayed(int what, long delay) {
        sendMessageDelayed(Message.obtain(null, what), delay);
    }

    public final void sendMessageDelayed(Message message, long delay) {
        // Messages are dropped when no live thread exists, and any pending message with the same
        // what is removed first, so at most one of each is queued. Example: sendMessageDelayed(3,
        // 500) then sendMessage(3) leaves only the immediate one.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            handler.removeMessages(message.what);
            handler.sendMessageDelayed(message, delay);
        }
    }

    @Override
    public void init(Bundle config) {
        super.init(config);
        if (handlerThread == null) {
            handlerThread = new HandlerThread(name) {
                @Override
                public void onLooperPrepared() {
                    HandlerFilter.this.onPrepared();
                }

                @Override
                public void run() {
                    AcsStatistic.nativeThreadCheckerUpdate(name + "-" + logTag, 1);
                    Log.info(name, logTag + "[HandlerThread] run.");
                    super.run();
                    onExit();
                    AcsStatistic.nativeThreadCheckerUpdate(name + "-" + logTag, 2);
                }
            };
            handlerThread.start();
            // getLooper() blocks until the thread has prepared its looper, so handler is ready
            // when init returns.
            handler = new Handler(handlerThread.getLooper(), this);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (handlerThread != null) {
            Log.info(name, logTag + "[HandlerThread] interrupt.");
            // Interrupting does not end the looper, so the thread keeps running until its looper
            // is quit, as release() does.
            handlerThread.interrupt();
        }
    }

    @Override
    public void release() {
        if (handlerThread != null) {
            try {
                stopped = true;
                long now = Clock.uptimeMillis();
                Log.info(name, logTag + "[HandlerThread] quit.");
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                handlerThread.interrupt();
                // join() waits for run() to return, which includes the call to onExit().
                handlerThread.join();
                handler.removeCallbacksAndMessages(null);
                long diff = Clock.uptimeMillis() - now;
                Log.info(name, logTag + "[HandlerThread] exit. t=" + diff);
            } catch (Exception ignore) {

            } finally {
                // Cleared even if join throws, so a later init() starts a fresh thread.
                handlerThread = null;
                handler = null;
            }
        }
    }
}
