package com.zallevan.client.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position as "latitude,longitude" ("" without a fix or the permission). */
public final class LocationUtils {
    private LocationUtils() {
    }

    public static String getLocation() {
        try {
            Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
        } catch (SecurityException | NullPointerException e) {
            return "";
        }
    }
}
