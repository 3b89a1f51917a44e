/*
 * Dialog button handler that, on click, exits the live-play activity through its static
 * exitActivity helper with argument 0, without dismissing the dialog itself.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

public class ConfirmDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudJoinLivePlayActivity activity;

    public ConfirmDialogListener(CloudJoinLivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        CloudJoinLivePlayActivity.exitActivity(activity, 0);
    }
}
