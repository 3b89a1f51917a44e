package com.zallevan.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The CPC domains kept across starts: the backup top domains (delivered encrypted, by init's "bakTopDomainName"
 * or the server's SDK config) and the last worker domain that answered.
 */
public final class DomainCache {
    private static final String TAG = "DomainCache";
    private static final DomainCache INSTANCE = new DomainCache();
    private SharedPreferences prefs;

    public static DomainCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cloud_app_domain_cache", Context.MODE_PRIVATE);
    }

    public void saveBakTopDomain(String encrypted) {
        setBakTopDomainName(encrypted);
    }

    public void setBakTopDomainName(String encrypted) {
        if (prefs != null && !TextUtils.isEmpty(encrypted)) {
            prefs.edit().putString("bakTopDomainName", encrypted).apply();
        }
    }

    /** The backup top domains: the stored list decrypted with the SDK's key (a plain list is read as it is). */
    public List<String> getBakTopDomainNames() {
        List<String> names = new ArrayList<>();
        String stored = prefs == null ? null : prefs.getString("bakTopDomainName", null);
        if (TextUtils.isEmpty(stored)) {
            return names;
        }
        String plain = com.cylara.utils.StreamSdkW.decrypt(PlayerLicenseCache.getKey(), stored);
        if (TextUtils.isEmpty(plain)) {
            plain = stored;
        }
        for (String name : plain.split("[,;\\s]+")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        Log.info(TAG, "bakTopDomainNames " + names.size());
        return names;
    }

    public void saveWorkerDomain(String domain) {
        if (prefs != null) {
            prefs.edit().putString("workerDomain", domain).apply();
        }
    }

    public String getWorkerDomain() {
        return prefs == null ? "" : prefs.getString("workerDomain", "");
    }
}
