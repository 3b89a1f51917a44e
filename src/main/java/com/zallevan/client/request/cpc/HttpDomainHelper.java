package com.zallevan.client.request.cpc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.DomainCache;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.config.SdkInitConfig;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;


import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpDomainHelper {

    private int unavailableCount;
    private Bundle bundle;
    private PlayerFragment playerFragment;

    public static HttpDomainHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * 检测域名状态
     */
    public RespType checkDomainStatus(Context context, String domainName) {
        if (!isNetworkAvailable(context)) {
            return RespType.NOT_NETWORK;
        }

        if (!isDomainResolvable(domainName)) {
            return RespType.RESOLVE_FAIL;
        }

        return RespType.RESOLVE_SUCCESS;
    }

    public boolean isUrlAccessible(String baseUrl, String api) {
        HttpURLConnection connection = null;
        try {
            if (TextUtils.isEmpty(api)) {
                api = "/sc/cp//clientapi/cp/v1/user/device/checkIsMaintenance";
            }
            if (baseUrl != null && !baseUrl.isEmpty()) {
                String apiUrl = baseUrl + api;
                if (!baseUrl.startsWith("http")) {
                    apiUrl = "https://" + baseUrl + api;
                }
                Log.info("DomainHelper", "isUrlAccessible apiUrl is " + apiUrl);
                URL url = new URL(apiUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(SdkInitConfig.getConfigItem().httpTimeout);
                connection.setReadTimeout(SdkInitConfig.getConfigItem().httpReadTimeout);
                connection.setRequestMethod("HEAD");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.connect();
                int responseCode = connection.getResponseCode();
                Log.info("DomainHelper", "isUrlAccessible responseCode is " + responseCode);
                return responseCode != HttpURLConnection.HTTP_NOT_FOUND;
            } else {
                Log.info("DomainHelper", "isUrlAccessible Domain is null or empty");
                return false;
            }
        } catch (Exception e) {
            Log.info("DomainHelper", "isUrlAccessible failed " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 找到备灾域名
     */
    private String findBakTopDomainName(Context context) {
        Log.info("DomainHelper", "findBakTopDomainName begin ");
        List<String> cloudBakDomainNames = DomainCache.getInstance().getBakTopDomainNames();
        if (cloudBakDomainNames == null || cloudBakDomainNames.isEmpty()) {
            return "";
        }
        for (String bakName : cloudBakDomainNames) {
            if (checkDomainStatus(context, bakName) == RespType.RESOLVE_SUCCESS) {
                Log.info("DomainHelper", "success to findBakTopDomainName: " + bakName);
                return bakName;
            }
        }
        return "";
    }

    @SneakyThrows
    private String reqWorkerDomainWithRetry(String reqUserId, int retryC, int retryMaxCount, long retryInterval) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("userId", reqUserId);
            return HttpApiDispatch.reqGetUserWorkerDomainByBakTopDomainName(bundle);
        } catch (Exception e) {
            Log.info("DomainHelper", "httpReqNewWorkerDomainName fail"
                    + ", userId: " + reqUserId
                    + ", retryCount: " + retryC
                    + ", maxCount: " + retryMaxCount
                    + ", onceWait: " + retryInterval);
            if (-1 != retryC && retryC < retryMaxCount) {
                Thread.sleep(retryInterval);
                return reqWorkerDomainWithRetry(reqUserId, ++retryC, retryMaxCount, retryInterval);
            }
        }
        return "";
    }

    /**
     * 检测worker域名是否可用
     */
    public synchronized void checkWorkerDomainAvailable(final int fromCall, final Context context,
                                                        final String domain, final String userId, final IRequestListener callback) {

        Log.info("DomainHelper", "checkWorkerDomainAvailable begin "
                + " IS_CPC_API " + CloudAppClientInternal.Flags.IS_CPC_API);

        if (!CloudAppClientInternal.Flags.IS_CPC_API) {
            if (callback != null) callback.onSuccess("success");
            return;
        }

        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                String worker = domain;
                if (TextUtils.isEmpty(worker)) {
                    worker = HttpConfig.getBaseUrl();
                }
                RespType respType = getInstance().checkDomainStatus(context, worker);
                Log.info("DomainHelper", "checkWorkerDomainAvailable respType " + respType
                        + " fromCall " + fromCall
                        + " domain " + worker);
                if (respType.equals(RespType.NOT_NETWORK)) {
                    Log.info("DomainHelper", " checkWorkerDomainAvailable NOT NETWORK fail "
                            + ", fromCall " + fromCall);
                    if (callback != null) {
                        callback.onError(errorMessage(5021305,
                                context.getString(R.string.streamsdk_network_unavailable)));
                    }

                    return;
                }
                if (RespType.RESOLVE_SUCCESS == respType) {
                    boolean isSameWorkerDomain = (HttpConfig.getBaseUrl()).equals(worker);
                    Log.info("DomainHelper", " checkWorkerDomainAvailable RESOLVE_SUCCESS success "
                            + ", fromCall " + fromCall
                            + ", isSameWorkerDomain " + isSameWorkerDomain);
                    if (!isSameWorkerDomain) {
                        boolean isNewWorkerUrlAccessible = getInstance().isUrlAccessible(worker, null);
                        Log.info("DomainHelper", "checkWorkerDomainAvailable isNewWorkerUrlAccessible " + isNewWorkerUrlAccessible);
                        if (isNewWorkerUrlAccessible) {
                            HttpConfig.updateDomain(worker, HttpConfig.getEnv());
                            DomainCache.getInstance().saveWorkerDomain(worker);
                            if (callback != null) {
                                callback.onSuccess("success");
                            }
                            return;
                        } else {
                            respType = RespType.RESOLVE_FAIL;
                        }
                    }

                    Log.info("DomainHelper", "checkWorkerDomainAvailable double check respType " + respType
                            + ", isSameWorkerDomain " + isSameWorkerDomain);

                    if (RespType.RESOLVE_SUCCESS == respType) {
                        if (fromCall == 0) {
                            HttpApiDispatch.reqSdkInitConfig();
                        }
                        if (callback != null) {
                            callback.onSuccess("success");
                        }
                        return;
                    }
                }
                if (RespType.RESOLVE_FAIL == respType) {
                    String localAvailableWorkerDomain = DomainCache.getInstance().getWorkerDomain();
                    if (TextUtils.isEmpty(localAvailableWorkerDomain)) {
                        localAvailableWorkerDomain = HttpConfig.getBaseUrl();
                    }
                    Log.info("DomainHelper", "checkWorkerDomainAvailable localAvailableWorkerDomain " + localAvailableWorkerDomain);
                    if (!TextUtils.isEmpty(localAvailableWorkerDomain)
                            && RespType.RESOLVE_SUCCESS == getInstance().checkDomainStatus(context, localAvailableWorkerDomain)) {
                        HttpConfig.updateDomain(localAvailableWorkerDomain, HttpConfig.getEnv());
                        Log.info("DomainHelper", "checkWorkerDomainAvailable success to update worker domain by local available "
                                + localAvailableWorkerDomain
                                + " fromCall " + fromCall);
                        if (callback != null) {
                            callback.onSuccess("success");
                        }
                        return;
                    }

                    Log.info("DomainHelper", "checkWorkerDomainAvailable fail"
                            + ", try to get new worker domain by top backup domain "
                            + ", fromCall " + fromCall);

                    // userId为null，不能再去获取配置地址
                    if (TextUtils.isEmpty(userId)) {
                        Log.info("DomainHelper", "checkWorkerDomainAvailable not to do"
                                + ", the userId is NULL "
                                + ", fromCall " + fromCall);

                        if (callback != null) {
                            callback.onError(errorMessage(5021001,
                                    context.getString(R.string.streamsdk_dialog_msg_not_userid)));
                        }
                        return;
                    }

                    // 上面没法获取到新域名，开始调用remote rpc请求接口拿新域名
                    String bakTopDomainName = getInstance().findBakTopDomainName(context);
                    if (TextUtils.isEmpty(bakTopDomainName)) {
                        Log.info("DomainHelper", "checkWorkerDomainAvailable fail"
                                + ", findBakTopDomainName is NULL "
                                + ", fromCall " + fromCall);
                        if (getUnavailableCount() < SdkInitConfig.getConfigItem().cbTopDomainNameUnavailableLimitCount) {
                            if (callback != null) {
                                callback.onError(errorMessage(5021306,
                                        context.getString(R.string.streamsdk_dialog_core_fatal)));
                            }

                        } else {
                            if (callback != null) {
                                callback.onError(errorMessage(5021307,
                                        context.getString(R.string.streamsdk_dialog_api_msg_connect_failed)));
                            }
                        }

                        getAndIncrementUnavailableCount();
                        return;
                    }
                    boolean isUpdateBakDomainToHttpCfg = HttpConfig.updateDomain(bakTopDomainName, HttpConfig.getEnv());
                    Log.info("DomainHelper", "checkWorkerDomainAvailable"
                            + " bakTopDomainName: " + bakTopDomainName
                            + ", isUpdateBakDomainToHttpCfg: " + isUpdateBakDomainToHttpCfg
                            + ", fromCall " + fromCall);
                    if (isUpdateBakDomainToHttpCfg) {
                        try {
                            String newWorkerDomain = reqNewWorkerDomain(userId, 0,
                                    SdkInitConfig.getConfigItem().httpApiGetNewWorkerDomainFailRetryMaxCount,
                                    SdkInitConfig.getConfigItem().httpApiGetNewWorkerDomainFailRetryInterval);
                            if (TextUtils.isEmpty(newWorkerDomain)) {
                                Log.info("DomainHelper", "reqGetUserWorkerDomainByBakTopDomainName fail"
                                        + ", newWorkerDomain is NULL "
                                        + ", fromCall " + fromCall);
                                throw new ForceCloseException(5021307,
                                        context.getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                            }
                            RespType respTypeNewWorker = getInstance().checkDomainStatus(context, newWorkerDomain);
                            if (respTypeNewWorker != RespType.RESOLVE_SUCCESS) {
                                Log.info("DomainHelper", "reqGetUserWorkerDomainByBakTopDomainName fail"
                                        + ", newWorkerDomain is not available "
                                        + ", fromCall " + fromCall
                                        + ", " + newWorkerDomain);
                                throw new ForceCloseException(5021307,
                                        context.getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                            }

                            // 检测了新的worker，没问题的话，就更新到全局变量，供后续使用
                            boolean isUpdateNewWorkerToHttpCfg = HttpConfig.updateDomain(newWorkerDomain, HttpConfig.getEnv());
                            DomainCache.getInstance().saveWorkerDomain(newWorkerDomain);
                            Log.info("DomainHelper", "checkWorkerDomainAvailable success"
                                    + ", newWorkerDomain: " + newWorkerDomain
                                    + ", isUpdateNewWorkerToHttpCfg " + isUpdateNewWorkerToHttpCfg
                                    + ", fromCall " + fromCall);

                            // 用新的worker再请求一次SDK初始化配置接口
                            HttpApiDispatch.reqSdkInitConfig();
                            if (callback != null) {
                                callback.onSuccess("success");
                            }
                        } catch (Exception e) {
                            ApiManager.getInstance().release();
                            if (callback != null) {
                                int err = 5021307;
                                String errMsg = context.getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                                if (e instanceof ForceCloseException) {
                                    err = ((ForceCloseException) e).getErrCode();
                                    errMsg = ((ForceCloseException) e).getErrMsg();
                                }
                                callback.onError(errorMessage(err, errMsg));
                            }
                        }
                    } else if (callback != null) {
                        callback.onError(errorMessage(5021307,
                                context.getString(R.string.streamsdk_dialog_api_msg_connect_failed)));
                    }
                }
            }
        });
    }

    /**
     * 生成错误信息
     */
    private static String errorMessage(int errorcode, String message) {
        return HttpDomainHelper.createErrorMsg(errorcode, message);
    }

    public static String createErrorMsg(int errorcode, String message) {
        JSONObject errorJObj = new JSONObject();
        try {
            errorJObj.put("code", errorcode);
            errorJObj.put("message", message);
        } catch (JSONException e) {
            Log.info("DomainHelper", "createErrorMsg " + e.getMessage());
            return "";
        }
        return errorJObj.toString();
    }

    /**
     * 检查网络状态
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isDomainResolvable(String domainName) {
        try {
            if (domainName != null && !domainName.isEmpty()) {
                // 解析域名
                if (domainName.startsWith("http://") || domainName.startsWith("https://")) {
                    URL url = new URL(domainName);
                    domainName = url.getHost();
                } else {
                    domainName = domainName.trim();
                }
                InetAddress inetAddress = InetAddress.getByName(domainName);
                Log.info("DomainHelper", "isDomainResolvable : " + inetAddress.getHostAddress());
                return !inetAddress.getHostAddress().isEmpty();
            }
            Log.info("DomainHelper", "Domain is null or empty");
            return false;
        } catch (Exception e) {
            Log.error("DomainHelper", "isDomainResolvable failed " + domainName + ", " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private int getUnavailableCount() {
        return unavailableCount;
    }

    private int getAndIncrementUnavailableCount() {
        return unavailableCount++;
    }

    /**
     * 请求新的worker域名
     */
    private String reqNewWorkerDomain(String reqUserId, int retryC, int retryMaxCount, long retryInterval) {
        return reqWorkerDomainWithRetry(reqUserId, retryC, retryMaxCount, retryInterval);
    }

    public void bind(PlayerFragment playerFragment, Bundle bundle) {
        this.playerFragment = playerFragment;
        if (bundle != null) {
            this.bundle = new Bundle(bundle);
        } else {
            this.bundle = null;
        }
    }

    public enum RespType {
        /**
         * 解析成功（成功）
         */
        RESOLVE_SUCCESS,

        /**
         * 未联网
         */
        NOT_NETWORK,

        /**
         * 解析失败
         */
        RESOLVE_FAIL,
    }

    private HttpDomainHelper() {
        unavailableCount = 0;
    }

    private static class InstanceHolder {
        private static final HttpDomainHelper INSTANCE = new HttpDomainHelper();

        public static HttpDomainHelper getInstance() {
            return INSTANCE;
        }
    }
}
