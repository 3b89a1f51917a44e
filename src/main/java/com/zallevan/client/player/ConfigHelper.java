/*
 * Fetches SDK start-up settings from the server once per process and applies them to static state
 * that other code reads. requestSdkInitConfig takes one of two routes. The CPC route calls the
 * open API and passes a 200 response to parseCpcSdkInitConfigResult. The other route uses
 * RequestHelper and passes the returned string to updateFromServerConfig. Both parsers map
 * "rtsaInterface" onto playerTypeFromServer. The CPC parser also copies many settings into the
 * shared sdkInitConfig item and saves the language and regional values in the play-config prefs.
 * userPlayerType is set only by the caller, and getPlayerTypeName reads only that field.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.cache.DomainCache;
import com.zallevan.client.config.MachineRegionalConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.request.RequestHelper;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.request.cpc.ApiManager;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.Log;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;

import org.json.JSONObject;

public final class ConfigHelper {
    private static final String TAG = "ConfigHelp";

    /**
     * Player type picked by server config. It stays null until a parser sees "RTSA" or "RTSA_v3"
     * (matched case-insensitively). Any other non-empty value leaves the previous value in place,
     * and reset sets it back to null.
     */
    public static PlayerType playerTypeFromServer;
    /**
     * Guard for requestSdkInitConfig. It is set to true before the request goes out, so repeated
     * calls return at once while a request is pending or after one has been sent. Error paths,
     * setInited(false) and reset clear it again.
     */
    public static boolean inited = false;
    public static PlayerType userPlayerType;

    /**
     * Item returned by SdkInitConfig.getConfigItem() when the class is initialised. The CPC parser
     * writes into its fields in place rather than replacing it.
     */
    public static SdkInitConfig.ConfigItem sdkInitConfig = SdkInitConfig.getConfigItem();


    /**
     * Applies a non-CPC config string only when its fkTenantId equals the current request's member
     * id parsed as a long. For example, fkTenantId 1024 with memId "1024" applies. A memId of
     * "abc" throws NumberFormatException, which is caught and printed, so nothing changes. A
     * missing fkTenantId reads as 0 through optInt. Invalid JSON is caught the same way.
     */
    public static void updateFromServerConfig(String playerTypes) {
        try {
            JSONObject json = new JSONObject(playerTypes);
            long fkTenantId = json.optInt("fkTenantId");
            long tmpMemId = Long.parseLong(RequestRouter.getCurrentRequest().getMemId());
            if (tmpMemId == fkTenantId) {
                String rtsaInterface = json.optString("rtsaInterface");
                if (!TextUtils.isEmpty(rtsaInterface)) {
                    Log.info(TAG, "update from sq-server setPlayerType  " + rtsaInterface);
                    if ("RTSA".equalsIgnoreCase(rtsaInterface)) {
                        playerTypeFromServer = PlayerType.PLAYER_RTSA;
                    } else if ("RTSA_v3".equalsIgnoreCase(rtsaInterface)) {
                        playerTypeFromServer = PlayerType.PLAYER_RTSA_V3;
                    }
                }

                // On this route the error limit goes to CacheHelper, while the CPC route stores it
                // in sdkInitConfig. Zero or a missing key keeps the current limit.
                int errMaxTimes = json.optInt("errMaxTimesClearCache");
                if (errMaxTimes > 0) {
                    CacheHelper.getInstance().setMaxErrorTimes(errMaxTimes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever parseCpcSdkInitConfigResult returns. A false result makes the CPC callback
     * report a trace.
     */
    public static boolean handleSdkInitConfigResponse(final Bundle bundle, HttpResponse response) {
        return parseCpcSdkInitConfigResult(bundle, response);
    }

    /**
     * 是否和当前渠道相匹配
     *
     * @param channels 要匹配的渠道
     * @return 是否匹配
     */
    public static boolean isChannelMatch(String channels) {
        if (TextUtils.isEmpty(channels)) {
            return false;
        }
        // This is a prefix test, not a list lookup. If the current channel is "abc", then "abc_v2"
        // matches but "x,abc" does not. By Java's startsWith, an empty current channel matches any
        // non-empty value.
        boolean isMatch = channels.startsWith(CloudAppClient.getChannel());
        Log.info(TAG, "checkMatch  " + channels + ", " + CloudAppClient.getChannel() + ", isMatch " + isMatch);
        return isMatch;
    }

    /**
     * Returns the value it stores. The request callbacks use it to clear the guard after a
     * failure.
     */
    public static boolean setInited(boolean inited) {
        ConfigHelper.inited = inited;
        return inited;
    }

    /**
     * Success entry for the non-CPC route. It forwards the raw response string unchanged.
     */
    public static void onSdkConfigUpdate(String serverConfig) {
        ConfigHelper.updateFromServerConfig(serverConfig);
    }

    public static void requestSdkInitConfig(final Bundle bundle) {
        Log.info(TAG, "requestSdkInitConfig isInited " + inited + ", isCpcApi " + CloudAppClientInternal.Flags.IS_CPC_API + ", channel " + CloudAppClient.getChannel());
        // The check comes before the assignment below, so the flag is raised before anything is
        // sent. Callers arriving while the request is pending return here.
        if (inited) return;
        inited = true;
        if (CloudAppClientInternal.Flags.IS_CPC_API) {
            Log.info(TAG, " todo reqSdkInitConfig ");
            try {
                // The API receives a fresh empty Bundle. The caller's bundle is used only later,
                // for parsing and trace reporting.
                ApiManager.getInstance().getOpenApi().getInit(new Bundle(), new ResponseCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // A null or non-200 response clears the guard so a later call can retry. A
                        // 200 response whose parse returns false keeps the guard set and only
                        // reports code 400 to TraceReporter.
                        if (response != null && response.getStatusCode() == 200) {
                            Log.info(TAG, "reqSdkInitConfig success " + response.getBodyByteString());
                            boolean handleSuccess = handleSdkInitConfigResponse(bundle, response);
                            if (!handleSuccess) {
                                TraceReporter.getInstance().report(bundle, "requestSdkInitConfig", 400L, "update SdkInitConfig failed");
                            }
                        } else {
                            setInited(false);
                        }
                    }
                });
            } catch (Exception e) {
                // Runs when the request throws before a callback. The guard is reset directly so a
                // later call can try again.
                Log.error(TAG, "reqSdkInitConfig failed " + e.getMessage());
                inited = false;
            }
        } else {
            String channel = CloudAppClient.getChannel();
            // Channels starting with "shenghe" skip the request but leave inited true. No later
            // call in the process asks again until reset clears the flag.
            if (channel.startsWith("shenghe")) {
                Log.info(TAG, "SH requestSdkInitConfig not support in SQC ");
                return;
            }
            // onError clears the guard. onSuccess does not check whether updateFromServerConfig
            // applied anything.
            RequestHelper.getSdkConfigInit(bundle, new IRequestListener() {
                @Override
                public void onError(String s) {
                    Log.info(TAG, "requestSdkConfigInit onError " + s);
                    setInited(false);
                }

                @Override
                public void onSuccess(String data) {
                    Log.info(TAG, " requestSdkConfigInit onSuccess " + data);
                    onSdkConfigUpdate(data);
                }
            });
        }
    }

    /**
     * Returns false for an empty body, a missing "data" key, a channel mismatch or any exception.
     * Otherwise it returns true, including when "data" exists but is not a JSON object, in which
     * case nothing is applied. An exception part way through returns false, but fields applied
     * before it keep their new values.
     */
    public static boolean parseCpcSdkInitConfigResult(final Bundle bundle, HttpResponse hr) {
        try {

            if (TextUtils.isEmpty(hr.getBodyByteString())) {
                Log.info(TAG, " parseCPCSdkInitConfigResult is NULL return");
                return false;
            }

            JSONObject json = new JSONObject(hr.getBodyByteString());
            if (!json.has("data")) {
                Log.info(TAG, " parseCPCSdkInitConfigResult data is NULL return");
                return false;
            }
            JSONObject lanUpdateJson = json.optJSONObject("data");
            if (lanUpdateJson != null) {
                // The member id is set before the channel check. A response for another channel
                // still updates it even though the method then returns false.
                long fkTenantId = lanUpdateJson.optLong("fkTenantId");
                if (fkTenantId > 0) {
                    CloudAppClient.setMemberId("" + fkTenantId);
                }

                String channel = lanUpdateJson.optString("channel");
                boolean isChannelMatch = isChannelMatch(channel);
                if (!isChannelMatch) {
                    Log.info(TAG, " Not match the channel and version return");
                    return false;
                }

                // Same mapping as updateFromServerConfig. Unrecognised values keep the previous
                // player type.
                String rtsaInterface = lanUpdateJson.optString("rtsaInterface");
                if (!TextUtils.isEmpty(rtsaInterface)) {
                    Log.info(TAG, "update from sq-server setPlayerType  " + rtsaInterface);
                    if ("RTSA".equalsIgnoreCase(rtsaInterface)) {
                        playerTypeFromServer = PlayerType.PLAYER_RTSA;
                    } else if ("RTSA_v3".equalsIgnoreCase(rtsaInterface)) {
                        playerTypeFromServer = PlayerType.PLAYER_RTSA_V3;
                    }
                }

                // 是否强制清除缓存
                boolean isForceClearCache = lanUpdateJson.optBoolean("isForceClearCache");
                // Only a true value acts. False never clears the flag once it is set, and the
                // cache cleanup is requested with an empty argument.
                if (isForceClearCache) {
                    sdkInitConfig.isForceClearCache = true;
                    CloudAppClient.cleanCloudSdkCache(""); // 调用清除缓存的接口
                }

                // Every numeric setting below follows this rule: optInt returns 0 for a missing or
                // non-numeric key, and only values greater than 0 overwrite the config. For
                // example, "httpTimeout": 0 leaves the existing timeout unchanged.
                int errMaxTimes = lanUpdateJson.optInt("errMaxTimesClearCache");
                if (errMaxTimes > 0) {
                    sdkInitConfig.errMaxTimesClearCache = errMaxTimes;
                }

                // 多语言版本号
                String languageVersion = lanUpdateJson.optString("languageVersion");
                if (!TextUtils.isEmpty(languageVersion)) {
                    sdkInitConfig.t18nLanguagePkgVersionCode = languageVersion;
                    // commit() writes the prefs synchronously, so the version is saved before
                    // parsing continues.
                    Utils.getPlayConfigPrefs().edit().putString("LANGUAGE_PACKAGE_UPDATETIME", languageVersion).commit();
                }

                // http超时时间 -连接超时
                int timeOut = lanUpdateJson.optInt("httpTimeout");
                if (timeOut > 0) {
                    sdkInitConfig.httpTimeout = timeOut;
                }

                // http超时时间 -读取超时
                int readTimeout = lanUpdateJson.optInt("httpReadTimeout");
                if (readTimeout > 0) {
                    sdkInitConfig.httpReadTimeout = readTimeout;
                }

                int startLoopInterval = lanUpdateJson.optInt("httpStartLoopInterval");
                if (startLoopInterval > 0) {
                    sdkInitConfig.httpStartLoopInterval = startLoopInterval;
                }

                int apiLoopRetryMaxCount = lanUpdateJson.optInt("httpApiLoopRetryMaxCount");
                if (apiLoopRetryMaxCount > 0) {
                    sdkInitConfig.httpApiLoopRetryMaxCount = apiLoopRetryMaxCount;
                }


                int apiGetCloudGameMaxCount = lanUpdateJson.optInt("httpApiReqCloudGameLoopRetryMaxCount");
                if (apiGetCloudGameMaxCount > 0) {
                    sdkInitConfig.httpApiReqCloudGameLoopRetryMaxCount = apiGetCloudGameMaxCount;
                }

                int apiFailRetryMaxCount = lanUpdateJson.optInt("httpApiFailRetryMaxCount");
                if (apiFailRetryMaxCount > 0) {
                    sdkInitConfig.httpApiFailRetryMaxCount = apiFailRetryMaxCount;
                }

                int apiLoopInterval = lanUpdateJson.optInt("httpApiLoopInterval");
                if (apiLoopInterval > 0) {
                    sdkInitConfig.httpApiLoopInterval = apiLoopInterval;
                }

                int httpApiFailRetryInterval = lanUpdateJson.optInt("httpApiFailRetryInterval");
                if (httpApiFailRetryInterval > 0) {
                    sdkInitConfig.httpApiFailRetryInterval = httpApiFailRetryInterval;
                }

                int httpApiHotFixFailRetryMaxCount = lanUpdateJson.optInt("httpApiHotFixFailRetryMaxCount");
                if (httpApiHotFixFailRetryMaxCount > 0) {
                    sdkInitConfig.httpApiHotFixFailRetryMaxCount = httpApiHotFixFailRetryMaxCount;
                }

                int httpApiHotFixFailRetryInterval = lanUpdateJson.optInt("httpApiHotFixFailRetryInterval");
                if (httpApiHotFixFailRetryInterval > 0) {
                    sdkInitConfig.httpApiHotFixFailRetryInterval = httpApiHotFixFailRetryInterval;
                }


                int wssUploadFileRetryCount = lanUpdateJson.optInt("wssUploadFileRetryCount");
                if (wssUploadFileRetryCount > 0) {
                    sdkInitConfig.wssUploadFileRetryCount = wssUploadFileRetryCount;
                }

                int wssUploadFileRetryInterval = lanUpdateJson.optInt("wssUploadFileRetryInterval");
                if (wssUploadFileRetryInterval > 0) {
                    sdkInitConfig.wssUploadFileRetryInterval = wssUploadFileRetryInterval;
                }

                // 连接重试最大次数
                int retryCount = lanUpdateJson.optInt("retryConnectionMaxCount");
                if (retryCount > 0) {
                    sdkInitConfig.retryConnectionMaxCount = retryCount;
                }


                // 多语言和地区信息
                String machineRegionalInfo = lanUpdateJson.optString("machineRegional");
                if (!TextUtils.isEmpty(machineRegionalInfo)) {
                    Log.info(TAG, "update from sq-server setMachineRegional  " + machineRegionalInfo);
                    String oldMachineInfo = Utils.getPlayConfigPrefs().getString("LANGUAGE_MACHINE_REGIONAL", "");
                    // The pref is rewritten only when the value differs from the stored one.
                    if (TextUtils.isEmpty(oldMachineInfo) || !oldMachineInfo.equals(machineRegionalInfo)) {
                        Utils.getPlayConfigPrefs().edit().putString("LANGUAGE_MACHINE_REGIONAL", machineRegionalInfo).commit();
                    }

                    // Android's Base64.decode throws IllegalArgumentException on bad input. The
                    // outer catch then returns false, but the encoded value has already been saved
                    // to prefs. The decoded bytes become a String using the platform default
                    // charset.
                    String localMachineInfo = new String(Base64.decode(machineRegionalInfo, Base64.DEFAULT)); // Base64 解码机器信息
                    Log.info(TAG, "update from sq-server setMachineRegional  " + localMachineInfo);
                    MachineRegionalConfig.getInstance().setLocalMachineInfo(localMachineInfo);

                    // The runnable reads the target location from MachineRegionalConfig after the
                    // local info has been set above. It reports that location together with the
                    // still-encoded regional string.
                    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                        @Override
                        public void run() {
                            long regionalId = MachineRegionalConfig.getInstance().getTargetMachineLocation();
                            Log.info(TAG, "getTargetMachineLocation " + regionalId);
                            TraceReporter.getInstance().report(bundle, "oth_machine_regional_id", regionalId, machineRegionalInfo);
                        }
                    });
                }

                // 上传错误重试次数
                int uploadRetryCount = lanUpdateJson.optInt("uploadRetryCount");
                if (uploadRetryCount > 0) {
                    sdkInitConfig.uploadRetryCount = uploadRetryCount;
                }

                // 上传错误重试延迟
                long uploadRetryDelayed = lanUpdateJson.optInt("uploadRetryDelayed");
                if (uploadRetryDelayed > 0) {
                    sdkInitConfig.uploadRetryDelayed = uploadRetryDelayed;
                }

                // 上传文件超时时间
                long uploadFileTimeoutPeriod = lanUpdateJson.optInt("uploadFileTimeoutPeriod");
                if (uploadFileTimeoutPeriod > 0) {
                    sdkInitConfig.uploadFileTimeoutPeriod = uploadFileTimeoutPeriod;
                }

                // UploadAPK尺寸比例
                float uploadAPKSizeRatio = lanUpdateJson.optInt("uploadApkSizeRatio");
                if (uploadAPKSizeRatio > 0) {
                    sdkInitConfig.uploadApkSizeRatio = uploadAPKSizeRatio;
                }

                // 上传文件大小比例
                float maxUploadFileSize = lanUpdateJson.optInt("uploadFileSizeRatio");
                if (maxUploadFileSize > 0) {
                    sdkInitConfig.uploadFileSizeRatio = maxUploadFileSize;
                }

                // 上传所需的最小可用存储空间
                long uploadMinimumAvailableStorage = lanUpdateJson.optLong("uploadMinimumAvailableStorage");
                if (uploadMinimumAvailableStorage > 0) {
                    sdkInitConfig.uploadMinimumAvailableStorage = uploadMinimumAvailableStorage;
                }

                // 灰度白名单
                String elkWhiteListKeys = lanUpdateJson.optString("elkWhiteListKeys");
                // The keys are stored in the config before BaseElkTracer.loadWhiteListKeys is
                // called.
                if (!TextUtils.isEmpty(elkWhiteListKeys)) {
                    sdkInitConfig.elkWhiteListKeys = elkWhiteListKeys;
                    BaseElkTracer.loadWhiteListKeys();
                }


                // 是否启用安装黑名单
                sdkInitConfig.isEnableCallInstallBlackList = lanUpdateJson.optBoolean("isEnableCallInstallBlackList");

                // 获取新域名重试间隔
                int newWokerDomainFailRetryInterval = lanUpdateJson.optInt("httpApiGetNewWorkerDomainFailRetryInterval");
                if (newWokerDomainFailRetryInterval > 0) {
                    sdkInitConfig.httpApiGetNewWorkerDomainFailRetryInterval = newWokerDomainFailRetryInterval;
                }

                // 获取新域名重试次数
                int newWokerDomainFailRetryMaxCount = lanUpdateJson.optInt("httpApiGetNewWorkerDomainFailRetryMaxCount");
                if (newWokerDomainFailRetryMaxCount > 0) {
                    sdkInitConfig.httpApiGetNewWorkerDomainFailRetryMaxCount = newWokerDomainFailRetryMaxCount;
                }

                // 顶级域名不可用次数上限
                int maxTopDomainNameAvailableLimitCount = lanUpdateJson.optInt("cbTopDomainNameUnavailableLimitCount");
                if (maxTopDomainNameAvailableLimitCount > 0) {
                    sdkInitConfig.cbTopDomainNameUnavailableLimitCount = maxTopDomainNameAvailableLimitCount;
                }

                // 备份顶级域名
                String bakTopDomainName = lanUpdateJson.optString("bakTopDomainNameEncrypted");
                // The config field is set at once. The cache write runs in the runnable under its
                // own try/catch, so a failure there only logs and does not change this method's
                // return value.
                if (!TextUtils.isEmpty(bakTopDomainName)) {
                    sdkInitConfig.bakTopDomainNameEncrypted = bakTopDomainName;
                    com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DomainCache.getInstance().setBakTopDomainName(bakTopDomainName);
                            } catch (Exception e) {
                                Log.info(TAG, "sdkInit setBakTopDomainNameToCache failed " + e.getMessage());
                            }
                        }
                    });
                }

                // 保活心跳间隔
                int msgKeepDevicesAliveInterval = lanUpdateJson.optInt("msgKeepDevicesAliveInterval");
                if (msgKeepDevicesAliveInterval > 0) {
                    sdkInitConfig.msgKeepDevicesAliveInterval = msgKeepDevicesAliveInterval;
                }

                // 保活尝试心跳间隔
                int msgTryKeepErrorDevicesAliveInterval = lanUpdateJson.optInt("msgTryKeepErrorDevicesAliveInterval");
                if (msgTryKeepErrorDevicesAliveInterval > 0) {
                    sdkInitConfig.msgTryKeepErrorDevicesAliveInterval = msgTryKeepErrorDevicesAliveInterval;
                }

                // udp-mtu
                int udp_mtu = lanUpdateJson.optInt("mtuUdp");
                // A positive MTU is stored and also passed straight to AcsPlayer.StreamSdkQ.
                if (udp_mtu > 0) {
                    sdkInitConfig.mtuUdp = udp_mtu;
                    AcsPlayer.StreamSdkQ(udp_mtu);
                }

            }
            // Reached when "data" is present. A non-object "data" applies nothing but still
            // returns true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setUserSpecifyPlayerType(PlayerType playerType) {
        Log.info(TAG, "setUserSpecifyPlayerType from upLayer " + playerType);
        // Stored without validation. Null is accepted and makes getPlayerTypeName fall back to
        // "RTSA".
        userPlayerType = playerType;
    }

    /**
     * Clears the request guard and both player types. Values already written into sdkInitConfig
     * and the prefs are not reverted.
     */
    public static void reset() {
        inited = false;
        playerTypeFromServer = null;
        userPlayerType = null;
    }

    public static String getPlayerTypeName() {
        // Reads only userPlayerType and ignores playerTypeFromServer. It returns "RTSA_v3" only
        // for PLAYER_RTSA_V3; null and every other value give "RTSA".
        return userPlayerType != null ? userPlayerType == PlayerType.PLAYER_RTSA ? "RTSA" : userPlayerType == PlayerType.PLAYER_RTSA_V3 ? "RTSA_v3" : "RTSA" : "RTSA";
    }
}
