package com.zallevan.client.player;

import com.zallevan.client.config.SdkInitConfig;
import com.cylara.utils.Log;

/**
 * The reconnect state of a session: the last failure, how many retries were made (at most the server's
 * retryConnectionMaxCount), and a retry held back while the app is in the background.
 */
public final class RetryHelper {
    private static final String TAG = "RetryHelper";
    private static final RetryHelper INSTANCE = new RetryHelper();

    private int retryCount;
    private boolean retrying;
    private boolean paused;
    private boolean forceClosed;
    private int lastRetryCode = -1;
    private int lastErrorCode;
    private String lastErrorMsg;
    private int pendingRetryCode = -1;

    public static RetryHelper getInstance() {
        return INSTANCE;
    }

    public static RetryHelper StreamSdkR() {
        return INSTANCE;
    }

    /** A forced close (ForceCloseException): no more retries for this session. */
    public synchronized void StreamSdkP() {
        forceClosed = true;
        pendingRetryCode = -1;
    }

    public synchronized void reset() {
        retryCount = 0;
        retrying = false;
        forceClosed = false;
        lastRetryCode = -1;
        lastErrorCode = 0;
        lastErrorMsg = null;
        pendingRetryCode = -1;
    }

    /** The app went to the background (true) or came back (false); a retry held back then runs. */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && pendingRetryCode != -1) {
            pendingRetryCode = -1;
            retryNow();
        }
    }

    public synchronized boolean isInBackground() {
        return paused;
    }

    public synchronized boolean isRetrying() {
        return retrying;
    }

    public synchronized void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public synchronized boolean isTransfering() {
        return retrying;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    public boolean isRetryEnabled() {
        return SdkInitConfig.getConfigItem().retryConnectionMaxCount > 0;
    }

    public synchronized boolean canRetry(int count) {
        return !forceClosed && count < SdkInitConfig.getConfigItem().retryConnectionMaxCount;
    }

    public synchronized boolean canRetry() {
        return canRetry(retryCount);
    }

    public synchronized boolean isRetryable(int code) {
        return code != -1 && !forceClosed;
    }

    public synchronized int getLastRetryCode() {
        return lastRetryCode;
    }

    public synchronized int getLastErrorCode() {
        return lastErrorCode;
    }

    public synchronized String getLastErrorMsg() {
        return lastErrorMsg;
    }

    public synchronized void recordFailure(int code, String msg) {
        lastErrorCode = code;
        lastErrorMsg = msg;
        lastRetryCode = code;
    }

    public synchronized void setErrorCode(int code) {
        lastRetryCode = code;
    }

    /** The stream came back: the count starts again. */
    public synchronized void clearRetrySuccessFlag() {
        retrying = false;
        retryCount = 0;
    }

    /** The session's timers live in AcsPlayerService's handler; none is kept here. */
    public void clearWatchdogs() {
        Log.info(TAG, "clearWatchdogs");
    }

    public synchronized void scheduleRetryOnResume(int code) {
        pendingRetryCode = code;
    }

    public synchronized void retryNow() {
        retryCount++;
        retrying = true;
        Log.info(TAG, "retry " + retryCount + " for " + lastRetryCode);
        AcsPlayerService.getInstance().scheduleRetry(lastRetryCode, 0);
    }
}
