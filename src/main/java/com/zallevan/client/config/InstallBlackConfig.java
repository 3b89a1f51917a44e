/*
 * Decides whether a package name is blocked for install using a JSON rule set, and fetches that
 * rule set. requestInstallBlackList saves the response's "data" value under
 * cloud_app_sp_install_black_list. hasAppInBlackList re-reads and parses that string on each call,
 * so before any successful fetch it answers false. A non-empty blacklist takes precedence; the
 * whitelist is consulted only when the blacklist array is absent or empty.
 */
package com.zallevan.client.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallBlackConfig {

    public  static final String TAG= "InstallBlackConfig";

    /**
     * 1. 黑名单非空时，包名以黑名单中某项开头则返回true，否则返回false
     * 2. 黑名单为空而白名单非空时，包名不以白名单中任一项开头则返回true
     */
    public static boolean hasAppInBlackList(String packageName) {
        String blackList = Utils.getPlayConfigPrefs().getString("cloud_app_sp_install_black_list", "");
        Log.info(TAG, " blackList = "+ blackList  );

        if (TextUtils.isEmpty(blackList)) {
            return false;
        }

        // 1. 优先黑名单
        try {
            JSONArray jsBackList = new JSONObject(blackList).optJSONArray("installBlacklist");
            // Prefix match: with installBlacklist ["com.foo"], "com.foo.bar" gives true and
            // "com.baz" gives false. Empty entries are skipped, and once this branch is taken the
            // whitelist is never read.
            if (jsBackList != null && jsBackList.length() > 0) {
                int length = jsBackList.length();
                for (int i = 0; i < length; i++) {
                    String packageNameBackListTmp = jsBackList.optString(i);
                    Log.info(TAG, "installBlacklist " +packageNameBackListTmp );

                    if (!TextUtils.isEmpty(packageNameBackListTmp) && packageName.startsWith(packageNameBackListTmp)) {
                        Log.info(TAG, String.format(" black package %s  start with %s ", packageName, packageNameBackListTmp));
                        return true;
                    }
                }
                Log.info(TAG, "installBlacklist return false " );
                return false;
            }
        } catch (Exception e) {
            // Malformed JSON or any other exception falls through to the whitelist block, which
            // parses the same string again.
            e.printStackTrace();
        }

        // 2. check white list
        try {
            JSONArray jsWhiteList = new JSONObject(blackList).optJSONArray("installWhitelist");
            // Inverted rule: with only installWhitelist ["com.ok"], "com.ok.app" gives false and
            // "com.other" gives true.
            if (jsWhiteList != null && jsWhiteList.length() > 0) {
                int length = jsWhiteList.length();
                for (int i = 0; i < length; i++) {
                    String packageNameWhiteListTmp = jsWhiteList.optString(i);
                    Log.info(TAG, "installWhitelist " +packageNameWhiteListTmp );

                    if (!TextUtils.isEmpty(packageNameWhiteListTmp) && packageName.startsWith(packageNameWhiteListTmp)) {
                        Log.info(TAG, String.format(" white package %s  start with %s ", packageName, packageNameWhiteListTmp));
                        return false;
                    }
                }
                Log.info(TAG, "installWhitelist return true " );
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when neither array has entries, or when parsing failed in both blocks.
        return false;
    }

    public static void requestInstallBlackList(Bundle bundle) {
        // When this is true nothing is fetched, and any saved rule set stays in place.
        if (HttpApiDispatch.isUserOnboardHttpApi()) {
            return;
        }
        HttpApiDispatch.reqInstallBlackList(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String data) {
                Log.info(TAG, " ===requestInstallBlackList== "+data );
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString turns a nested JSON object into its text, which is the form
                    // hasAppInBlackList parses. It turns a JSON null into the text "null", hence
                    // the check below.
                    String blackType = jsonObject.optString("data");

                    if(!TextUtils.isEmpty(blackType) && !"null".equals(blackType)){
                        Log.info(TAG, " ===== save black list ====== " + blackType);
                        Utils.getPlayConfigPrefs().edit().putString("cloud_app_sp_install_black_list", blackType).commit();
                    }else{
                        Log.info(TAG, " =====  black list is null ====== ");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                Log.info(TAG, " ===requestInstallBlackList== "+ errMsg);

            }
        });
    }
}
