package com.zallevan.client.request.cpc.clientapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.cpc.BaseCpcRequest;
import com.zallevan.client.request.cpc.CpcRequestHelper;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.sq.api.sign.ApiSigner;
import com.galravex.telribex.R;

import org.json.JSONObject;

public class ClientApiRequest extends BaseCpcRequest implements ClientApiService {
    public ClientApiRequest(String serverUrl, HttpConfig.CloudEnv cloudEnv, String appId) {
        super(serverUrl, cloudEnv, appId);
        CpcRequestHelper.TAG = "ClientApiReq";
    }

    @Override
    public boolean checkPhoneStatus(Bundle bundle) {
        boolean result;
        String deviceId = bundle.getString("deviceId", "");
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = bundle.getString("userDeviceId");
        }
        Log.info(CpcRequestHelper.TAG, "AndyFlow checkPhoneStatus deviceId = " + deviceId + ", userPhoneId = " + userPhoneId);
        if (TextUtils.isEmpty(deviceId) || "null".equals(deviceId) || "null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
            bundle.putInt("checkPhoneStatus", 5021208);
            result = false;
        } else {
            result = super.checkPhoneStatus(bundle);
        }
        return result;
    }

    @Override
    public String queryCodingInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryCodingInfoInternal(bundle, callback);
    }

    @Override
    public String getDeviceMappingPath(String type) {
        return "cloudgame".equals(type) ? "/clientapi/cp/v1/user/phone/cloud/game/get/device/mapping" : "/clientapi/cp/v1/user/phone/get/device/mapping";
    }

    @Override
    public String queryRoomInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return queryRoomInfoInternal(bundle, callback);
    }

    @Override
    public String getApplyPath() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/game/apply" : "/clientapi/cp/v1/user/phone/app/apply";
    }

    @Override
    public String getApplyResultPath() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/game/apply/result" : "/clientapi/cp/v1/user/phone/app/apply/result";
    }

    @Override
    public String getApplyInstancePath() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/apply/instance" : "/clientapi/cp/v1/user/phone/apply/instance";
    }

    @Override
    public String getPhoneApplyResultPath() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/apply/result" : "/clientapi/cp/v1/user/phone/apply/result";
    }

    @Override
    public String getOpenStreamingPath() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/open/streaming" : "/clientapi/cp/v1/user/phone/open/streaming";
    }

    @Override
    public String getCheckReadyPath() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/check/ready" : "/clientapi/cp/v1/user/phone/check/ready";
    }

    @Override
    public String queryUserInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryUserInfoInternal(bundle, callback);
    }

    @Override
    public String getServiceName() {
        return "clientapi";
    }

    @Override
    public String getLangPath(String folder, String language) {
        return String.format("/clientapi/lang/%s/android_i18n_%s.json", new Object[]{folder, language});
    }

    @Override
    public boolean applyPhone(Bundle bundle, int retries, int interval, long timeout) {
        try {
            String userPhoneId = bundle.getString("userPhoneId");
            Log.info(CpcRequestHelper.TAG, "requestApplyPhone userPhoneId = " + userPhoneId);
            if ("null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
                throw new AcsPlayerException(5021102, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_err_userphoneid_not_exist));
            }
            return super.applyPhone(bundle, retries, interval, timeout);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public String getPhoneApplyResult(Bundle bundle, int retries, int interval, long timeout) {
        return super.getPhoneApplyResult(bundle, retries, interval, timeout);
    }

    @Override
    public synchronized void setCommonHeaderParams(Bundle bundle) {
        Log.info(CpcRequestHelper.TAG, "setCommonHeaderParams begin ");
        prepareParams(bundle);
        super.setCommonHeaderParams(bundle);
        this.commonHeaders.put("CLIENT_TOKEN", bundle.getString("accessToken"));
        ApiConfig apiConfig = ApiConfigManager.getInstance().getConfig(getServiceName());
        if (apiConfig == null) {
            Log.info(CpcRequestHelper.TAG, "apiConfig is null");
            initApiService(HttpConfig.isForceInit());
        }
        if (apiConfig != null) {
            apiConfig.setHeaders(this.commonHeaders);
            if (!Utils.isBundleValueEmpty(bundle, "userToken")) {
                apiConfig.setUserToken(bundle.getString("userToken"));
            }
            if (!Utils.isBundleValueEmpty(bundle, "userId")) {
                apiConfig.setUserId(bundle.getString("userId"));
            }
            if (!Utils.isBundleValueEmpty(bundle, "accessToken")) {
                apiConfig.setAccessToken(bundle.getString("accessToken"));
            }
            if (!Utils.isBundleValueEmpty(bundle, "secretKey")) {
                apiConfig.setSecretKey(bundle.getString("secretKey"));
            }
        }
    }

    @Override
    public String queryStreamingInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryStreamingInfoInternal(bundle, callback);
    }

    @Override
    public boolean checkTelriBexReady(Bundle bundle) {
        setCommonHeaderParams(bundle);
        return super.checkTelriBexReady(bundle);
    }

    @Override
    public String queryDeviceStatus(Bundle bundle, ResponseCallback callback) {
        return super.queryDeviceStatusInternal(bundle, callback);
    }

    @Override
    public String getDeviceInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        String path = PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/info" : "/clientapi/cp/v1/user/phone/info";
        Bundle params = new Bundle();
        params.putString("userDeviceId", bundle.getString("userDeviceId"));
        if (callback != null) {
            requestByPath(path, params, callback);
            return "";
        }
        HttpResponse response = requestByPathSync(path, params);
        CpcRequestHelper.checkResponse(response);
        return response.getBodyByteString();
    }

    @Override
    public String requestUploadLogTempUrl(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.requestUploadLogTempUrlInternal(bundle, callback);
    }

    @Override
    public String requestApplyCloudApp(Bundle bundle) {
        try {
            if (Utils.isBundleValueEmpty(bundle, "userDeviceId")) {
                bundle.putString("userDeviceId", bundle.getString("userPhoneId"));
            }
            Bundle params = new Bundle();
            params.putString("userDeviceId", bundle.getString("userDeviceId"));
            params.putString("pkg", bundle.getString("pkgName"));
            String result = super.requestApplyCloudApp(params);
            Log.info(CpcRequestHelper.TAG, "End of requestApplyCloudApp result " + result);
            try {
                JSONObject json = new JSONObject(result);
                bundle.putAll(CacheUtils.toBundle(json));
                if (!Utils.isBundleValueEmpty(bundle, "config")) {
                    try {
                        JSONObject config = new JSONObject(bundle.getString("config"));
                        JSONObject taskInfo = json.getJSONObject("appOssTaskInfo");
                        if (taskInfo != null) {
                            config.put("appOssTaskInfo", taskInfo);
                            bundle.putString("config", config.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            } catch (Exception e) {
                throw new AcsPlayerException(5021202, Utils.getLocalizedString(String.valueOf(5021202), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_dialog_start_game_failed)));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public String queryDeviceList(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryDeviceListInternal(bundle, callback);
    }

    @Override
    public String queryDeviceGroup(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryDeviceGroupInternal(bundle, callback);
    }

    @Override
    public String queryServeType(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryServeTypeInternal(bundle, callback);
    }

    @Override
    public synchronized void initApiService(boolean force) {
        ApiConfigManager.getInstance().addConfig(new ApiConfig.Builder(getServiceName()).setBaseUrl(this.baseUrl).setApiBaseUrl(this.baseUrl + "/sc/cp/").setConnectOptions(HttpConfig.getConnectOptions()).setAppKey("YOUR_APP_KEY").setClientOptions(HttpConfig.getClientOptions()).setSigner(new ApiSigner(CpcRequestHelper.signSecret)).build());
    }

    @Override
    public String checkApplyStatus(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return checkApplyStatusInternal(bundle, callback);
    }

    @Override
    public String queryPhoneUsers(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryPhoneUsersInternal(bundle, callback);
    }

    @Override
    public boolean checkStreamingReady(Bundle bundle) {
        prepareParams(bundle);
        return super.checkStreamingReadyInternal(bundle);
    }

    @Override
    public String queryDeviceInfo(Bundle bundle) {
        if (Utils.isBundleValueEmpty(bundle, "userDeviceId")) {
            bundle.putString("userDeviceId", bundle.getString("userPhoneId"));
        }
        setCommonHeaderParams(bundle);
        return super.queryDeviceInfo(bundle);
    }

    @Override
    public String queryWithParams(String name, String value, Bundle bundle) {
        return super.queryWithParamsInternal(name, value, bundle);
    }

    @Override
    public String queryCloudType(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        if (Utils.isBundleValueEmpty(bundle, "cloud_type")) {
            bundle.putString("cloud_type", CloudAppClient.sCloudType);
        }
        return super.queryCloudTypeInternal(bundle, callback);
    }

    @Override
    public String queryByShareType(CloudShareApiType cloudShareApiType, Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return shareByType(cloudShareApiType, bundle, callback);
    }

    @Override
    public String queryAppConfig(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryAppConfigInternal(bundle, callback);
    }

    @Override
    public String queryUserDevice(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return getUserDeviceInfo(bundle, callback);
    }

    @Override
    public String getScreenshotFrequencyPath() {
        return "/clientapi/cp/v1/user/device/frequency/screenshot";
    }

    @Override
    public String getSocProfilePath() {
        return "/clientapi/v1/socProfile/getProfile";
    }

    @Override
    public String getMaintenancePath() {
        return "/clientapi/cp/v1/user/device/checkIsMaintenance";
    }

    @Override
    public String getRestartPath() {
        return "clientapi/cp/v1/user/device/restart";
    }

    @Override
    public String getRootPath() {
        return "/clientapi/cp/v1/user/device/cloudPhone/root";
    }

    @Override
    public String getSaveLogPath() {
        return "/clientapi/client/OBS/saveLogRecord";
    }

    @Override
    public String getPhoneModePath() {
        return "/clientapi/cp/v1/switch/phone/mode/phone";
    }

    @Override
    public String getLogUploadUrlPath() {
        return "/clientapi/client/OBS/getLogUploadUrl";
    }

    @Override
    public String getTabletModePath() {
        return "/clientapi/cp/v1/switch/phone/mode/tablet";
    }

    @Override
    public String getRenewTokenPath() {
        return "/clientapi/cp/v1/auth/renewal/client/token";
    }

    @Override
    public String getBlackWhitePath() {
        return "/clientapi/member/group/blackAndWhitelist/api/list";
    }

    @Override
    public String getMachineModePath() {
        return "/clientapi/cp/v1/switch/phone/mode/getMachineMode";
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
