package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.queue.StreamSdkQ;
import com.cylara.acsdk.widget.PlayerFragment;

public final class CloudAppQueueHelper {

    public final void pollingQueue() {
        StreamSdkQ.StreamSdkO().StreamSdkA();
    }

    public final void quitQueue() {
        quitQueue(true);
    }

    public final void quitQueue(final boolean doApi) {
        StreamSdkQ.StreamSdkO().StreamSdkE(doApi);
    }

    public final void refusedQueue() {
        StreamSdkQ.StreamSdkO().StreamSdkD();
    }

    public final void startPlay(PlayerFragment fragment) {
        StreamSdkQ.StreamSdkO().StreamSdkQ(fragment);
    }

    public final void switchQueue(Bundle userInfo) {
        StreamSdkQ.StreamSdkO().StreamSdkY(userInfo);
    }
}
