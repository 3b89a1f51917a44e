package com.zallevan.client.request.cpc;

import android.content.Context;
import android.text.TextUtils;

import com.cylara.utils.Log;
import com.sq.api.ApiManager;

public class HttpConfig {

    public static String[] domainNames = {
            "https://test.host.example/cpc_pro",

            "https://pro.host.example/cpc_pro",

            "https://cluster.host.example/cpc_pro"
    };

    public static String productId = "YOUR_PRODUCT_ID";

    public static String token;

    public static String clientId;
    public static String appId;

    public static String accessKey;
    public static boolean enableLog;
    public static String tenantId;

    public static CloudEnv env;
    public static boolean firstSet = true;

    public enum CloudEnv {

        NEWTEST("local"),
        YYX("pro"),
        SQC("pro_cluster");

        public String value;

        CloudEnv(String value1) {
            this.value = value1;
        }

        public String getValue() {
            return value;
        }
    }

    public static void init(Context context, CloudEnv cloudEnv, String[] endPoints, String productIdStr, String channelId,
                            String id, String appIdStr, String accessKeyStr, boolean isLog, String tokenStr, String tenantNode) {
        if (endPoints != null && domainNames.length == endPoints.length) {
            for (int i = 0, j = endPoints.length; i < j; i++) {
                if (!TextUtils.isEmpty(endPoints[i])) {
                    domainNames[i] = endPoints[i];
                }
            }
        }

        firstSet = env == null;
        env = cloudEnv;
        productId = productIdStr;

        clientId = id;
        token = tokenStr;
        tenantId = tenantNode;
        enableLog = isLog;

        appId = appIdStr;
        accessKey = accessKeyStr;

        ApiManager.init(context.getApplicationContext(), isLog);
        Log.info("HttpConfig", "http initConfig enableLog " + isLog);
        if (isLog) {
            ApiManager.LogConfig.getInstance().setLevel(2);
            ApiManager.LogConfig.getInstance().setResponseLevel(2);
        }
        android.util.Log.i("HttpConfig", " http initConfig " + isLog + ", " + cloudEnv.getValue());

    }

    /** The speed-shield service used when the caller names none (a setting; the default is a placeholder host). */
    public static String speedShieldDomain = "https://speedshield.host.example";

    public static String getDefaultSpeedShieldDomain() {
        return speedShieldDomain;
    }

    public static String getBaseUrl() {
        String url = domainNames[env.ordinal()];
        if (url.startsWith("http") || url.startsWith("https")) {
            return domainNames[env.ordinal()];
        }
        return "https://" + domainNames[env.ordinal()].trim();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static String getProductId() {
        return productId;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getToken() {
        return token;
    }

    public static boolean isLogEnabled() {
        return enableLog;
    }

    public static CloudEnv getEnv() {
        return env;
    }

    public static boolean isFirstSet() {
        return firstSet;
    }

    public static String getTenantId() {
        return tenantId;
    }

    public static void updateDomains(String[] endPoints) {
        if (endPoints != null && domainNames.length == endPoints.length) {
            for (int i = 0, j = endPoints.length; i < j; i++) {
                if (!TextUtils.isEmpty(endPoints[i])) {
                    domainNames[i] = endPoints[i];
                }
            }
            ApiManager.getInstance().apiConfigs.clear();
            Log.info("HttpConfig", "updateHttpDomainName success");
        }
    }

    public static boolean updateDomain(String worker, CloudEnv env) {
        try {
            if (worker != null && !TextUtils.isEmpty(worker)) {
                domainNames[env.ordinal()] = worker;
            }
            ApiManager.getInstance().apiConfigs.clear();
            Log.info("HttpConfig", "updateHttpDomainNameWithCloudEnv success");
            return true;
        } catch (Exception e) {
            Log.info("HttpConfig", "updateHttpDomainNameWithCloudEnv error: " + e.getMessage());
            return false;
        }
    }

    /** The member (tenant) the CPC requests are made for; init takes it, setMemberId changes it. */
    public static void setMemberId(String memberId) {
        tenantId = memberId;
    }

    public static void setAccessKey(String accessKeyStr) {
        accessKey = accessKeyStr;

    }
}
