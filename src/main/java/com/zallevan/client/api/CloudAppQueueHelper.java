/*
 * Passes queue actions to the shared AcsQueue instance and keeps no state of its own. The
 * no-argument quitQueue passes true, and startPlay hands the player fragment to the queue's
 * streaming step.
 */
package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.queue.AcsQueue;
import com.cylara.acsdk.widget.PlayerFragment;

public final class CloudAppQueueHelper {

    public final void pollingQueue() {
        AcsQueue.getInstance().poll();
    }

    public final void quitQueue() {
        quitQueue(true);
    }

    public final void quitQueue(final boolean doApi) {
        AcsQueue.getInstance().quitQueue(doApi);
    }

    public final void refusedQueue() {
        AcsQueue.getInstance().sendRefusedQueue();
    }

    public final void startPlay(PlayerFragment fragment) {
        AcsQueue.getInstance().onStreaming(fragment);
    }

    public final void switchQueue(Bundle userInfo) {
        AcsQueue.getInstance().switchQueue(userInfo);
    }
}
