/*
 * Dialog button handler that dismisses the dialog and clears the activity's playerDialog
 * reference, so the activity no longer holds the closed dialog.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

public class DismissDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudJoinLivePlayActivity activity;

    public DismissDialogListener(CloudJoinLivePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        dialog.dismiss();
        activity.playerDialog = null;
    }
}
