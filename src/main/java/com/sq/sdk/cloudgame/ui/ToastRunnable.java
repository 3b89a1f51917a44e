/*
 * Shows a short toast with the stored message through the player activity's application context
 * when run, so it can be posted for later execution.
 */
package com.sq.sdk.cloudgame.ui;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    public final CloudPlayerActivity activity;
    public final String message;

    public ToastRunnable(CloudPlayerActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }
}
