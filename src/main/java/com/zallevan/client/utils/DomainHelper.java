package com.zallevan.client.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppEnv;
import com.cylara.utils.Log;

import java.net.InetAddress;

/** Whether an SQC access host can be used: the URL when its host resolves, "" when it does not. */
public final class DomainHelper {
    private DomainHelper() {
    }

    public static String getAvailableDomain(CloudAppEnv env, String url) {
        try {
            String host = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host) && InetAddress.getAllByName(host).length > 0) {
                return url;
            }
        } catch (Exception e) {
            Log.info("DomainHelper", env + " host of " + url + " not resolvable: " + e);
        }
        return "";
    }
}
