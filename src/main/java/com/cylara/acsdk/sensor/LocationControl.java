/*
 * Starts and stops location updates for one LocationListener in response to JSON events, and
 * collects cell tower identity for AcsInputEx. handle checks permission, asking for it only on an
 * "open" event. applyEvent then picks the best enabled provider, starts updates, sets locationOpen
 * and sends the last known fix, while a "close" event with an activated count of zero or less goes
 * to stopUpdates. deliverLastKnown and stopUpdates do nothing while locationOpen is false. The
 * static helpers ignore that flag: warmUpLocation and requestOnceBlocking try to obtain a first
 * fix, and reportCellInfo fills a six-value array from telephony data.
 */
package com.cylara.acsdk.sensor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.Log;
import com.cylara.utils.StreamSdkO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class LocationControl {
    /**
     * True from the moment applyEvent requests updates until stopUpdates runs, so updates that
     * were never started are neither read nor removed.
     */
    public boolean locationOpen = false;

    public LocationControl() {
    }

    /**
     * With permission the event is applied at once, and any exception, including a missing "event"
     * key, is logged rather than thrown. Without permission only an "open" event triggers a
     * permission request: the event and listener are captured and applied once it is granted, and
     * denial drops it. A "close" arriving without permission is ignored.
     */
    public void handle(final JSONObject event, final LocationListener listener) {
        boolean has = hasPermission();
        if (has) {
            try {
                applyEvent(event, listener);
            } catch (Exception e) {
                Log.error("LocationControl", e.toString());
                e.printStackTrace();
            }
        } else if ("open".equals(event.optString("event"))) {
            com.cylara.acsdk.AppSdk.requestPermissions(new PermissionListener() {
                @Override
                public void permissionGranted(String[] permissions) {
                    try {
                        LocationControl.this.applyEvent(event, listener);
                    } catch (Exception e) {
                        Log.error("LocationControl", e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void permissionDenied(String[] permissions) {
                }
            }, com.cylara.acsdk.AppSdk.getLocationPermissions());
        }
    }

    /**
     * Sends the provider's cached fix to the listener only while updates are open.
     * getLastKnownLocation may return null when no fix is cached, and that null is passed on
     * unchanged. Nothing is sent when no manager or enabled provider is available.
     */
    public void deliverLastKnown(LocationListener listener) {
        if (locationOpen) {
            LocationManager lm = com.cylara.acsdk.AppSdk.getLocationManager();
            if (lm != null) {
                String provider = bestProvider(lm);
                if (!TextUtils.isEmpty(provider)) {
                    Location location = lm.getLastKnownLocation(provider);
                    listener.onLocationChanged(location);
                }
            }
        }
    }

    public void stopUpdates(LocationListener listener) {
        if (locationOpen) {
            // The flag is cleared before removeUpdates, so a second call is a no-op even if the
            // first failed after that point.
            locationOpen = false;
            com.cylara.acsdk.AppSdk.getLocationManager().removeUpdates(listener);
            Log.info("LocationControl", "LocationManager.removeUpdates()");
        }
    }

    /**
     * Returns the cached fix of the best enabled provider, or null when there is no manager, no
     * such provider, no cached fix, or any exception. It never requests a new fix.
     */
    public static Location lastKnownLocation() {
        try {
            LocationManager lm = com.cylara.acsdk.AppSdk.getLocationManager();
            if (lm != null) {
                String provider = bestProvider(lm);
                if (!TextUtils.isEmpty(provider)) {
                    Location location = lm.getLastKnownLocation(provider);
                    return location;
                }
            }
            return null;
        } catch (Exception e) {
            Log.error("LocationControl", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds values as [phone type, MCC, MNC, area id, cell id, extra id] and hands them to
     * AcsInputEx.handleCellInfo with the type as an int. Returns early below API 17, when the
     * network operator string is empty, or without ACCESS_FINE_LOCATION.
     */
    public static void reportCellInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        TelephonyManager tm = com.cylara.acsdk.AppSdk.getTelephonyManager();
        String networkOperator = tm.getNetworkOperator();
        if (TextUtils.isEmpty(networkOperator)) {
            return;
        }
        if (!com.cylara.acsdk.AppSdk.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            return;
        }

        // values: phone type, mcc, mnc, lac/tac/system id, cid/ci/network id, extra id
        float[] values = new float[6];
        int phoneType = tm.getPhoneType();
        values[0] = phoneType;
        CellLocation cellLocation = tm.getCellLocation();
        StringBuilder builder = new StringBuilder();
        builder.append("phoneType:").append(phoneType).append(", ").append(cellLocation == null ? "null" : cellLocation.getClass().getSimpleName());

        // The operator string holds a three-digit MCC followed by the MNC, so "310260" gives MCC
        // 310 and MNC 260. These are defaults that a registered cell below can overwrite.
        values[1] = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
        values[2] = Integer.valueOf(networkOperator.substring(3)).intValue();
        List<CellInfo> cellInfoList = tm.getAllCellInfo();
        if (cellInfoList == null) {
            cellInfoList = Collections.emptyList();
        }
        // Only registered cells are read, and the loop stops as soon as both the area and cell ids
        // are positive, so the first registered cell that yields them wins.
        for (CellInfo cellInfo : cellInfoList) {
            if (hasCellIds(values)) {
                break;
            }
            if (!cellInfo.isRegistered()) {
                continue;
            }
            builder.append(", ").append(cellInfo.getClass().getSimpleName());
            if (cellInfo instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm identity = gsm.getCellIdentity();
                // GSM, LTE, WCDMA and NR cells all report type 1, the GSM_PHONE value; only CDMA
                // uses 2.
                values[0] = 1;
                values[1] = identity.getMcc();
                values[2] = identity.getMnc();
                values[3] = identity.getLac();
                values[4] = identity.getCid();

            } else if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma identity = cdma.getCellIdentity();
                // CDMA identities carry no MCC or MNC here, so slots 1 and 2 keep the operator
                // values while the system, network and base station ids fill slots 3 to 5.
                values[0] = 2;
                values[3] = identity.getSystemId();
                values[4] = identity.getNetworkId();
                values[5] = identity.getBasestationId();

            } else if (cellInfo instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) cellInfo;
                CellIdentityLte identity = lte.getCellIdentity();
                values[0] = 1;
                values[1] = identity.getMcc();
                values[2] = identity.getMnc();
                values[3] = identity.getTac();
                values[4] = identity.getCi();

            } else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma identity = wcdma.getCellIdentity();
                values[0] = 1;
                values[1] = identity.getMcc();
                values[2] = identity.getMnc();
                values[3] = identity.getLac();
                values[4] = identity.getCid();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                // NR is read only from API 29 up. Its MCC and MNC come as strings, the physical
                // cell id fills slot 4, and the NR cell identity, a long, is narrowed to float in
                // slot 5.
                CellInfoNr nr = (CellInfoNr) cellInfo;
                CellIdentityNr identity = (CellIdentityNr) nr.getCellIdentity();
                values[0] = 1;
                values[1] = Float.valueOf(identity.getMccString());
                values[2] = Float.valueOf(identity.getMncString());
                values[3] = identity.getTac();
                values[4] = identity.getPci();
                values[5] = (float) identity.getNci();
            }
        }
        // Falls back to the older CellLocation API when no registered cell gave both ids. Phone
        // type, MCC and MNC are reset from the operator, so nothing from a partial match stays in
        // slots 0 to 2.
        if (!hasCellIds(values) && cellLocation != null) {
            values[0] = phoneType;
            values[1] = Integer.valueOf(networkOperator.substring(0, 3)).intValue();
            values[2] = Integer.valueOf(networkOperator.substring(3)).intValue();
            // The cast is chosen by phone type: GSM gives area code and cell id, and CDMA gives
            // system, network and base station ids. Any other type leaves slots 3 to 5 as they
            // were.
            if (phoneType == GSM_PHONE) {
                GsmCellLocation cell = (GsmCellLocation) cellLocation;
                values[3] = cell.getLac();
                values[4] = cell.getCid();

            } else if (phoneType == CDMA_PHONE) {
                CdmaCellLocation cell = (CdmaCellLocation) cellLocation;
                values[3] = cell.getSystemId();
                values[4] = cell.getNetworkId();
                values[5] = cell.getBaseStationId();
            }
            builder.append(", ").append(cellLocation.getClass().getName());
        }
        Log.info("LocationControl", builder.toString());
        AcsInputEx.handleCellInfo((int) values[0], values);
    }

    public static boolean hasPermission() {
        return com.cylara.acsdk.AppSdk.hasPermissions(com.cylara.acsdk.AppSdk.getLocationPermissions());
    }

    /**
     * Logs whether the gps, network and passive providers are enabled. Then it asks for the best
     * enabled provider with fine accuracy, no altitude or bearing, no cost, and high power
     * allowed. The result is null when no enabled provider fits, which callers test with
     * TextUtils.isEmpty.
     */
    public static String bestProvider(LocationManager lm) {
        Log.info("LocationControl", "isProviderEnabled(gps) = " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        Log.info("LocationControl", "isProviderEnabled(network) = " + lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Log.info("LocationControl", "isProviderEnabled(passive) = " + lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        return lm.getBestProvider(criteria, true);
    }

    /**
     * Both the area id in slot 3 and the cell id in slot 4 must be positive; a zero or negative in
     * either counts as missing.
     */
    public static boolean hasCellIds(float[] values) {
        return values[3] > 0 && values[4] > 0;
    }

    /**
     * Registers a temporary listener on the main looper (2000 ms, 10 m) and blocks the calling
     * thread up to 5000 ms until the first fix calls notify. It then reads the cached fix, removes
     * the listener, and logs the elapsed time and result. Because the callback runs on the main
     * looper, a call from the main thread always waits the full 5 s.
     */
    public static void requestOnceBlocking(LocationManager lm) {
        final Object lock = new Object();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (lock) {
                    lock.notify();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        long t0 = SystemClock.uptimeMillis();
        String provider = bestProvider(lm);
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        lm.requestLocationUpdates(provider, 2000, 10, listener, Looper.getMainLooper());
        // wait up to 5 s for the first fix
        synchronized (lock) {
            try {
                lock.wait(5000);
            } catch (Exception e) {
                /* ignore */
            }
        }
        Location location = lm.getLastKnownLocation(provider);
        lm.removeUpdates(listener);
        long t1 = SystemClock.uptimeMillis();
        Log.info("LocationControl", "t=" + (t1 - t0) + ", getLastKnownLocation=" + location);
    }

    public static void requestOnce(final LocationManager lm) {
        requestOnceBlocking(lm);
    }

    /**
     * getString throws JSONException when the "event" key is missing. On "open", interval and
     * distance default to 1000 ms and 1 m, and updates go to the calling thread's looper, so that
     * thread needs one; the last known fix, possibly null, is then sent straight away. On "close",
     * a positive activated count such as 2 only logs, while 0 or a missing key stops updates.
     */
    @SuppressLint("MissingPermission")
    private void applyEvent(final JSONObject event, final LocationListener listener) throws JSONException {
        String sub = event.getString("event");
        int activated = event.optInt("activated");
        if ("open".equals(sub)) {
            LocationManager lm = com.cylara.acsdk.AppSdk.getLocationManager();
            if (lm == null) {
                return;
            }
            String provider = bestProvider(lm);
            if (TextUtils.isEmpty(provider)) {
                return;
            }
            // Add location listener as interval.
            int minTime = event.optInt("minTime", 1000);
            int minDistance = event.optInt("minDistance", 1);
            locationOpen = true;
            lm.requestLocationUpdates(provider, minTime, minDistance, listener);
            Log.info("LocationControl", "[requestLocationUpdates] provider=" + provider);
            Location location = lm.getLastKnownLocation(provider);
            listener.onLocationChanged(location); // report the last known location right away
        } else if ("close".equals(sub)) {
            if (activated <= 0) {
                stopUpdates(listener);
            } else {
                Log.info("LocationControl", "[close] activated=" + activated);
            }
        }
    }

    /**
     * Does nothing without permission or when the best provider already has a cached fix.
     * Otherwise it passes a Runnable calling requestOnce to StreamSdkO.StreamSdkQ().StreamSdkQ.
     * Exceptions both here and inside the Runnable are logged, not thrown.
     */
    public static void warmUpLocation() {
        if (hasPermission() == false) {
            return;
        }
        try {
            final LocationManager lm = com.cylara.acsdk.AppSdk.getLocationManager();
            if (lm == null) {
                return;
            }
            String provider = bestProvider(lm);
            if (TextUtils.isEmpty(provider)) {
                return;
            }
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                return;  // already get it
            }
            StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                @Override
                public void run() {
                    try {
                        requestOnce(lm);
                    } catch (Exception e) {
                        Log.error("LocationControl", e.toString());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.error("LocationControl", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * These match the type codes written into values[0], and reportCellInfo compares getPhoneType
     * against them in the CellLocation fallback.
     */
    private static final int GSM_PHONE = 1;
    private static final int CDMA_PHONE = 2;
}
