package com.zallevan.client.config;

import android.text.TextUtils;

import com.cylara.utils.Log;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Which machine region a client's device should come from: the server's "machineRegional" config (a JSON object
 * of region ids by country, by time zone, and "default") read for this device's locale and time zone.
 */
public final class MachineRegionalConfig {
    private static final MachineRegionalConfig INSTANCE = new MachineRegionalConfig();
    private volatile JSONObject regions;

    public static MachineRegionalConfig getInstance() {
        return INSTANCE;
    }

    public void setLocalMachineInfo(String info) {
        try {
            regions = TextUtils.isEmpty(info) ? null : new JSONObject(info);
        } catch (Exception e) {
            Log.error("MachineRegionalConfig", "setLocalMachineInfo " + e);
            regions = null;
        }
    }

    /** The region id for this device, 0 when none is configured. */
    public long getTargetMachineLocation() {
        JSONObject map = regions;
        if (map == null) {
            return 0L;
        }
        String country = Locale.getDefault().getCountry();
        if (map.has(country)) {
            return map.optLong(country);
        }
        String zone = TimeZone.getDefault().getID();
        if (map.has(zone)) {
            return map.optLong(zone);
        }
        return map.optLong("default", 0L);
    }
}
