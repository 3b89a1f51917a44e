/*
 * Dialog button handler that finishes the live-play activity on click, without dismissing the
 * dialog first.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

public class FinishActivityListener implements CloudPlayerDialog.DialogListener {

    public final CloudJoinLivePlayActivity activity;

    public FinishActivityListener(CloudJoinLivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        activity.finish();
    }
}
