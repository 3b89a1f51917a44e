/*
 * Player request for non-RTSA kinds without the client-token flag. After the base class fills the
 * stream bundle, the bundle is cached under its userPhoneId unless that id is missing or empty.
 * recycle does nothing.
 */
package com.zallevan.client.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.PlayerLicenseCache;

import org.json.JSONObject;

public class DefaultPlayerRequest extends IRequestV2 {

    @Override
    public void assembleStreamBundle(Bundle playerBundle, JSONObject jsonObject) {
        super.assembleStreamBundle(playerBundle, jsonObject);
        String userPhoneId = playerBundle.getString("userPhoneId", "");
        if (!TextUtils.isEmpty(userPhoneId)) {
            PlayerLicenseCache.getInstance().pushLicense(userPhoneId, playerBundle);
        }
    }

    @Override
    public void recycle() {
    }

}
