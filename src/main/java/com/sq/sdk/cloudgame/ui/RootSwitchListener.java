/*
 * Runs when the root confirmation dialog is accepted. It prepares the activity, then sends the
 * root request with the chosen status. The fields are kept so that RootRequestListener can update
 * the toggle and close the activity once the reply arrives.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;
import android.view.View;

import com.zallevan.client.api.CloudAppClient;
import com.sq.sdk.cloudgame.Log;

/**
 * 确认对话框点击后请求root/unroot
 */
public class RootSwitchListener implements CloudPlayerDialog.DialogListener {

    public final CloudPlayerActivity activity;
    public final int rootStatus;
    public final View view;
    public final boolean selected;

    public RootSwitchListener(CloudPlayerActivity activity, int rootStatus, View view, boolean selected) {
        this.activity = activity;
        this.rootStatus = rootStatus;
        this.view = view;
        this.selected = selected;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        Log.d(activity.logTag, "Clicked root go ");

        // The activity is prepared before the request is sent, so that this preparation is in
        // place before any reply can arrive.
        activity.prepareRootRequest();
        CloudAppClient.root(rootStatus, new RootRequestListener(this));
    }
}
