/*
 * Runs a trial countdown on the main thread from the "maxTrialTime" seconds in a launch bundle.
 * Each one-second tick reports the remaining time to TrialStateManager, and the finish calls
 * checkExpiredEnd. A handler on the main looper separately calls keepAlive every minute. start
 * creates that handler, clears any pending keep-alive, applies the bundle, then schedules the next
 * keep-alive. elapsedMs and lastExpiredSeconds carry progress across start calls, so a larger
 * limit resumes the count; reset and stop discard them.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cylara.utils.Log;

/**
 * Counts down the trial time from the launch bundle and sends a keep-alive every minute.
 */
@SuppressWarnings("unused,WeakerAccess")
public final class ExpiredTimer {

    /**
     * Built lazily with double-checked locking; volatile lets other threads see the fully
     * constructed object.
     */
    private static volatile ExpiredTimer instance;

    private CountDownTimer countDown;

    private Handler handler;

    private int lastExpiredSeconds = -1;

    private long elapsedMs = 0;

    public static ExpiredTimer getInstance() {
        if (instance == null) {
            synchronized (ExpiredTimer.class) {
                if (instance == null) {
                    instance = new ExpiredTimer();
                }
            }
        }
        return instance;
    }

    private void initHandler() {
        if (handler != null) {
            return;
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5010) {
                    TrialStateManager.getInstance().keepAlive();
                    // Rescheduling itself makes keep-alive repeat every 60 seconds until
                    // removeMessages or stop clears the queue.
                    handler.sendEmptyMessageDelayed(5010, 60 * 1000);
                }
            }
        };
    }

    private void initExpiredTimer(Bundle bundle) {
        Log.info("AcsExpiredTimer", "initExpiredTimer");
        if (bundle == null) {
            return;
        }
        int time = bundle.getInt("maxTrialTime", -1);
        Log.info("AcsExpiredTimer", "expiredTime == " + time);
        // A negative or absent limit clears the countdown and trial state but leaves the
        // keep-alive running.
        if (time < 0) {
            reset();
            return;
        }
        if (time == 0) {
            stop();
            TrialStateManager.getInstance().checkExpiredEnd();
            return;
        }
        // A limit no larger than the one already running is ignored, so repeated start calls with
        // the same bundle do not restart the countdown.
        if (lastExpiredSeconds > 0 && lastExpiredSeconds >= time) {
            return;
        }
        lastExpiredSeconds = time;
        if (countDown != null) {
            countDown.cancel();
        }
        // Subtracts time already counted. With elapsedMs 30000 and a new limit of 300 s, the timer
        // runs 270000 ms, and onTick keeps measuring elapsedMs against the full 300 s (first tick:
        // 300000 - 269000 = 31000).
        long milli = (time * 1000) - elapsedMs;
        Log.info("AcsExpiredTimer", "receive expired time is " + milli + " start timer");
        countDown = new CountDownTimer(milli, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                elapsedMs = (lastExpiredSeconds * 1000) - millisUntilFinished;
                TrialStateManager.getInstance().updateRemaining(millisUntilFinished);
            }

            @Override public void onFinish() {
                Log.info("AcsExpiredTimer", "ExpiredTimer: onFinish  ");
                cancel();
                TrialStateManager.getInstance().checkExpiredEnd();
            }
        };
        countDown.start();
    }

    private void reset() {
        lastExpiredSeconds = -1;
        elapsedMs = 0;
        TrialStateManager.getInstance().resetState();
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * start expired timer with max time
     *
     * @param bundle include max time
     */
    public void start(Bundle bundle) {
        initHandler();
        if (handler != null) {
            handler.removeMessages(5010);
        }
        initExpiredTimer(bundle);
        // A zero limit calls stop, which nulls the handler, so in that case no keep-alive is
        // scheduled.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(5010, 60 * 1000);
        }
    }

    /**
     * stop and reset
     */
    public void stop() {
        reset();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
