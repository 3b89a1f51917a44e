package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.zallevan.client.utils.SpUtils;

import org.json.JSONObject;

/** Keeps the address a CPC user phone answers on (the "external" address and port of its info) in SpUtils. */
public final class UserPhoneIpStore {
    private UserPhoneIpStore() {
    }

    public static void save(Bundle bundle, JSONObject data) {
        JSONObject external = data == null ? null : data.optJSONObject("external");
        if (external != null) {
            String userPhoneId = bundle.getString("userPhoneId", bundle.getString("userDeviceId"));
            SpUtils.addUserPhoneInfo(userPhoneId, external.optString("address"), external.optInt("aport"), data.optString("deviceId"));
        }
    }
}
