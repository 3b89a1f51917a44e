package com.cylara.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** The device's screen: its size in pixels, as MediaInfo fits the video to it. */
public final class Terminal {
    public static Point StreamSdkQ() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
