package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.utils.Log;

public abstract class ThreadedStreamWorker extends StreamSdkU implements Runnable {
    public Thread thread;

    public ThreadedStreamWorker(String logtag, int number, StreamSdkT streamSdkT) {
        super(logtag, number, streamSdkT);
    }

    public abstract void StreamSdkE();
    public abstract void StreamSdkT();
    public abstract void StreamSdkR();

    @Override
    public boolean StreamSdkQ(Object msg) {
        return false;
    }

    @Override
    public void run() {
        AcsStatistic.nativeThreadCheckerUpdate(StreamSdkQ_3 + "-" + StreamSdkE_3, 1);

        StreamSdkE();
        while (!StreamSdkU && !Thread.currentThread().isInterrupted()) {
            try {
                StreamSdkT();
            } catch (Exception e) {
                // keep the worker loop running
            }
        }

        StreamSdkR();

        AcsStatistic.nativeThreadCheckerUpdate(StreamSdkQ_3 + "-" + StreamSdkE_3, 2);
    }

    @Override
    public void StreamSdkQ(Bundle bundle) {
        super.StreamSdkQ(bundle);

        if (thread == null) {
            thread = new Thread(this, StreamSdkQ_3);
            thread.start();
        }
    }

    @Override
    public void StreamSdkW() {
        super.StreamSdkW();

        if (thread != null) {
            Log.info(StreamSdkQ_3, StreamSdkE_3 + "[Thread] interrupt." );
            thread.interrupt();
        }
    }

    @Override
    public void StreamSdkQ() {
        if (thread != null) {
            try {
                StreamSdkU = true;
                long t = Clock.StreamSdkR();
                Log.info(StreamSdkQ_3, StreamSdkE_3 + "[Thread] quit." );
                thread.interrupt();
                thread.join();
                Log.info(StreamSdkQ_3, StreamSdkE_3 + "[Thread] exit. t=" + (Clock.StreamSdkR()-t));
            } catch (Exception e) {
                return;
            } finally {
                thread = null;
            }
        }
    }
}
