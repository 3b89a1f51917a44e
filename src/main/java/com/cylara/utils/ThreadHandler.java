package com.cylara.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

public abstract class ThreadHandler implements Handler.Callback {
    public final String tag;
    public Handler handler;
    public HandlerThread thread;
    public boolean quitRequested;
    public Bundle arguments;

    public abstract void onLooperPrepared();

    public void onQuit() {

    }

    /**
     * run() 退出后调用
     */
    public abstract void onThreadExit();

    public final Handler getHandler() {
        return handler;
    }

    public ThreadHandler(String tag) {
        this.tag = tag;
    }

    /**
     * start(bundle)
     */
    public void start(Bundle arguments) {
        quitRequested = false;
        this.arguments = new Bundle(arguments);
        if (this.thread == null) {
            this.thread = new HandlerThread(tag) {
                @Override
                public void onLooperPrepared() {
                    createHandler(getLooper());
                    ThreadHandler.this.onLooperPrepared();
                }

                @Override
                public void run() {
                    Log.info(tag, "[HandlerThread] run.");
                    super.run();
                    ThreadHandler.this.onThreadExit();
                }
            };
            this.thread.start();
            createHandler(this.thread.getLooper());
        }
    }

    private synchronized void createHandler(android.os.Looper looper) {
        if (this.handler == null) this.handler = new Handler(looper, this);
    }

    /**
     * quit
     */
    public void quit() {
        if (this.thread != null) {
            try {
                quitRequested = true;
                long tv = SystemClock.uptimeMillis();
                Log.info(tag, "[HandlerThread] quit.");
                this.handler.removeCallbacksAndMessages(null);
                this.thread.quit();
                this.thread.interrupt();
                this.thread.join();
                // Remove messages posted while joining
                this.handler.removeCallbacksAndMessages(null);
                Log.info(tag, "[HandlerThread] exit. t=" + (SystemClock.uptimeMillis() - tv));
            }
            catch (Exception e) {
            }
            finally {
                this.thread = null;
                this.handler = null;
            }
        }
    }

    /**
     * interrupt
     */
    public void interrupt() {
        this.quitRequested = true;
        if (this.thread != null) {
            Log.info(tag, "[HandlerThread] interrupt.");
            this.thread.interrupt();
        }
    }

    /**
     * Send Message(WHAT)
     * @see Handler
     */
    public final void sendMessage(int what) {
        sendMessageDelayed(Message.obtain(null, what), 0L);
    }

    /**
     * Send Message(MESSAGE)
     * @see Handler
     */
    public final void sendMessageDelayed(int what, long delayMillis) {
        sendMessageDelayed(Message.obtain(null, what), delayMillis);
    }

    /**
     * Send Message(MESSAGE)
     * @see Handler
     */
    public final void sendMessageDelayed(Message msg, long delayMillis) {
        if (this.handler != null && this.thread != null && this.thread.isAlive()) {
            this.handler.removeMessages(msg.what);
            this.handler.sendMessageDelayed(msg, delayMillis);
        }
    }
}
