/*
 * Receives a screenshot bitmap from the blur helper and passes it, with the host activity, to the
 * player activity's control panel, which shows it as a blurred floating background; a null bitmap
 * is only logged.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zallevan.client.widget.BlurHelper;
import com.sq.sdk.cloudgame.Log;

public class BlurScreenshotCallback implements BlurHelper.BlurScreenshotListener {

    public final CloudPlayerActivity activity;
    public final Activity hostActivity;

    public BlurScreenshotCallback(CloudPlayerActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onScreenshot(Bitmap bitmap) {
        Log.d(activity.logTag, "showBlurBackgroundImage onScreenshot " + bitmap);
        if (bitmap != null) {
            activity.controlPanel.showFloatBackgroundBlur(hostActivity, bitmap);
        }
    }
}
