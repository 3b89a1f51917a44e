/*
 * Tells whether the given context's current configuration is in landscape orientation.
 */
package com.calvevia.sdk.utils;

import android.content.Context;
import android.content.res.Configuration;

public class StatusUtils {

    public static boolean isLandscape(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
