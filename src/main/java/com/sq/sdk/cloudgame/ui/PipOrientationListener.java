/*
 * Keeps the picture-in-picture aspect ratio matched to the device orientation: each sensor reading
 * is sorted into landscape or portrait, and while the activity is in picture-in-picture mode a
 * 16:9 or 9:16 ratio is applied.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.os.Build;
import android.util.Rational;
import android.view.OrientationEventListener;

public class PipOrientationListener extends OrientationEventListener {

    public final CloudPlayerActivity activity;

    public PipOrientationListener(CloudPlayerActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;

        // Angles strictly between 45 and 315 give 2 (16:9) and the rest give 1 (9:16); e.g. 90
        // gives 16:9, while 10 or 330 give 9:16.
        int postOrientation = (orientation>45 && orientation<315) ? 2 : 1;

        try {
            // PictureInPictureParams exists only from API 26, so older devices do nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (activity.isInPictureInPictureMode()) {
                    int wideScale = (postOrientation == 2) ? 16 : 9;
                    int heightScale = (postOrientation == 2) ? 9
                            : 16;
                    PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
                    PictureInPictureParams params = mPictureInPictureParamsBuilder
                            .setAspectRatio(new Rational(wideScale, heightScale)).build();
                    // Params are not applied to a destroyed or finishing activity; any exception
                    // is printed and ignored.
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        activity.setPictureInPictureParams(params);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
