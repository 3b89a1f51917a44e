package com.zallevan.client.player;

/**
 * The trial countdown's state (ExpiredTimer drives it): the time left goes to the app as expired ticks, and
 * when it runs out the session is told once (AcsPlayerService.checkExpiredEnd ends the trial).
 */
public final class TrialStateManager {
    private static final TrialStateManager INSTANCE = new TrialStateManager();

    private long remainingMs = -1;
    private boolean ended;

    public static TrialStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateRemaining(long remainingMs) {
        this.remainingMs = remainingMs;
        CloudAppClientInternal.postExpiredTick(remainingMs);
    }

    /** The minute heartbeat: the app hears the time left even when no tick reached it. */
    public synchronized void keepAlive() {
        if (remainingMs > 0) {
            CloudAppClientInternal.postExpiredTick(remainingMs);
        }
    }

    public void checkExpiredEnd() {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            remainingMs = 0;
        }
        AcsPlayerService.getInstance().checkExpiredEnd();
    }

    public synchronized void resetState() {
        remainingMs = -1;
        ended = false;
    }
}
