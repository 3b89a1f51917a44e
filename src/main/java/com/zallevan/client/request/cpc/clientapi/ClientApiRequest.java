/*
 * Client-API flavour of the cloud-phone request layer. It supplies the /clientapi endpoint paths
 * and wraps base-class requests so that most calls first copy tokens, user id and secret key from
 * the caller's Bundle into shared headers and into the ApiManager config registered under
 * "clientapi". A typical method calls setCommonHeaderParams and then delegates to a BaseCpcRequest
 * method with the same Bundle, which in some calls also carries results back to the caller. Paths
 * for apply, result, streaming, ready checks and device info switch between cloud-game and phone
 * variants on PlayerLauncher's current mode. Throwables from base calls pass through sneakyThrow
 * unwrapped.
 */
package com.zallevan.client.request.cpc.clientapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.cpc.BaseCpcRequest;
import com.zallevan.client.request.cpc.BaseApiRequest;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.sq.api.sign.ExcludedPathSigner;
import com.galravex.telribex.R;

import org.json.JSONObject;

public class ClientApiRequest extends BaseCpcRequest implements ClientApiService {
    public ClientApiRequest(String serverUrl, HttpConfig.CloudEnv cloudEnv, String appId) {
        super(serverUrl, cloudEnv, appId);
        // TAG is a static field of BaseApiRequest, so constructing this class changes the log tag
        // for every request object that reads it, not just this instance.
        BaseApiRequest.TAG = "ClientApiReq";
    }

    /**
     * Validates ids locally before any network call. userPhoneId falls back to userDeviceId when
     * empty, and both ids must be non-empty and not the literal text "null". On failure it stores
     * 5021208 under checkPhoneStatus in the same Bundle and returns false. For example, deviceId
     * "d1" with neither phone id present gives a null from getString, isEmpty is true, and no
     * request is made.
     */
    @Override
    public boolean checkTelriBexStatus(Bundle bundle) {
        boolean result;
        String deviceId = bundle.getString("deviceId", "");
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = bundle.getString("userDeviceId");
        }
        Log.info(BaseApiRequest.TAG, "AndyFlow checkPhoneStatus deviceId = " + deviceId + ", userPhoneId = " + userPhoneId);
        if (TextUtils.isEmpty(deviceId) || "null".equals(deviceId) || "null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
            bundle.putInt("checkPhoneStatus", 5021208);
            result = false;
        } else {
            result = super.checkTelriBexStatus(bundle);
        }
        return result;
    }

    @Override
    public String queryCodingInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryCodingInfo(bundle, callback);
    }

    /**
     * Chooses the mapping endpoint from the argument, not from the launcher mode. Only the exact
     * string "cloudgame" selects the game path; null or any other value gets the phone path.
     */
    @Override
    public String cloudTypePath(String type) {
        return "cloudgame".equals(type) ? "/clientapi/cp/v1/user/phone/cloud/game/get/device/mapping" : "/clientapi/cp/v1/user/phone/get/device/mapping";
    }

    @Override
    public String queryRoomInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryRoomInfo(bundle, callback);
    }

    /**
     * Each mode-dependent path getter reads PlayerLauncher's cloud-game flag on every call, so a
     * mode change takes effect on the next request without rebuilding this object.
     */
    @Override
    public String applyCloudAppUrl() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/game/apply" : "/clientapi/cp/v1/user/phone/app/apply";
    }

    @Override
    public String applyCloudAppResultUrl() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/game/apply/result" : "/clientapi/cp/v1/user/phone/app/apply/result";
    }

    @Override
    public String applyPhoneUrl() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/apply/instance" : "/clientapi/cp/v1/user/phone/apply/instance";
    }

    @Override
    public String getApplyResultUrl() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/apply/result" : "/clientapi/cp/v1/user/phone/apply/result";
    }

    @Override
    public String openStreamingUrl() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/open/streaming" : "/clientapi/cp/v1/user/phone/open/streaming";
    }

    @Override
    public String checkPhoneStatusUrl() {
        return PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/check/ready" : "/clientapi/cp/v1/user/phone/check/ready";
    }

    /**
     * Headers are set before delegating to queryUserInfoInternal; the streaming, log-upload and
     * phone-user queries follow the same pattern of setup followed by an Internal base method.
     */
    @Override
    public String queryUserInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryUserInfoInternal(bundle, callback);
    }

    /**
     * Key under which initApiService registers, and setCommonHeaderParams looks up, this API's
     * ApiManager config.
     */
    @Override
    public String getApiType() {
        return "clientapi";
    }

    /**
     * Example: folder "v2" and language "en" give "/clientapi/lang/v2/android_i18n_en.json"; both
     * values are inserted as given.
     */
    @Override
    public String buildUrl(String folder, String language) {
        return String.format("/clientapi/lang/%s/android_i18n_%s.json", new Object[]{folder, language});
    }

    /**
     * Rejects a missing, empty or literal "null" userPhoneId with AcsPlayerException 5021102 and a
     * localized message before the base retrying apply runs. It reads only userPhoneId, with no
     * userDeviceId fallback, and passes retries, interval and timeout through unchanged.
     */
    @Override
    public boolean requestApplyPhone(Bundle bundle, int retries, int interval, long timeout) {
        try {
            String userPhoneId = bundle.getString("userPhoneId");
            Log.info(BaseApiRequest.TAG, "requestApplyPhone userPhoneId = " + userPhoneId);
            if ("null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
                throw new AcsPlayerException(5021102, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_err_userphoneid_not_exist));
            }
            return super.requestApplyPhone(bundle, retries, interval, timeout);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Does not refresh headers, so the request carries whatever the last setCommonHeaderParams
     * call left in place.
     */
    @Override
    public String requestGetApplyResultInLoop(Bundle bundle, int retries, int interval, long timeout) {
        return super.requestGetApplyResultInLoop(bundle, retries, interval, timeout);
    }

    /**
     * Synchronized with initApiService so that header and config changes from concurrent calls on
     * this object do not interleave. Order matters: userDeviceId is filled first, the base call
     * populates commonHeaders, CLIENT_TOKEN is added, and only then are the headers pushed into
     * the config.
     */
    @Override
    public synchronized void setCommonHeaderParams(Bundle bundle) {
        Log.info(BaseApiRequest.TAG, "setCommonHeaderParams begin ");
        fillUserDeviceId(bundle);
        super.setCommonHeaderParams(bundle);
        // Put without a check, so an absent accessToken stores the null returned by getString.
        this.commonHeaders.put("CLIENT_TOKEN", bundle.getString("accessToken"));
        ApiConfig apiConfig = ApiManager.getInstance().getApiConfig(getApiType());
        // With no config yet registered under "clientapi", it registers one and looks again. If
        // the lookup is still null, headers and credentials are not applied and no error is
        // raised.
        if (apiConfig == null) {
            Log.info(BaseApiRequest.TAG, "apiConfig is null");
            initApiService(HttpConfig.isFirstSet());
            apiConfig = ApiManager.getInstance().getApiConfig(getApiType());
        }
        if (apiConfig != null) {
            apiConfig.setHeaders(this.commonHeaders);
            // Each credential overwrites the config only when the Bundle holds a non-empty value,
            // so a Bundle lacking userToken keeps the token set by an earlier call.
            if (!Utils.isBundleValueEmpty(bundle, "userToken")) {
                apiConfig.token = bundle.getString("userToken");
            }
            if (!Utils.isBundleValueEmpty(bundle, "userId")) {
                apiConfig.setUserId(bundle.getString("userId"));
            }
            if (!Utils.isBundleValueEmpty(bundle, "accessToken")) {
                apiConfig.clientToken = bundle.getString("accessToken");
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
        return super.checkTelriBexStatus(bundle);
    }

    @Override
    public String queryDeviceStatus(Bundle bundle, ResponseCallback callback) {
        return super.queryDeviceState(bundle, callback);
    }

    /**
     * Sends only userDeviceId, in a fresh Bundle, so other caller keys never reach this endpoint.
     * With a callback the request goes through requestAsync and "" is returned at once. With a
     * null callback it blocks, runs checkResponse on the reply and returns the body as a string.
     */
    @Override
    public String getDeviceInfo(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        String path = PlayerLauncher.getInstance().isCloudGameMode() ? "/clientapi/cp/v1/user/phone/cloud/game/info" : "/clientapi/cp/v1/user/phone/info";
        Bundle params = new Bundle();
        params.putString("userDeviceId", bundle.getString("userDeviceId"));
        if (callback != null) {
            requestAsync(path, params, callback);
            return "";
        }
        HttpResponse response = requestApi(path, params);
        checkResponse(response);
        return response.getBodyByteString();
    }

    @Override
    public String requestUploadLogTempUrl(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.requestUploadLogTempUrlInternal(bundle, callback);
    }

    /**
     * Fills userDeviceId from userPhoneId when it is empty, then sends userDeviceId plus pkgName
     * under the key pkg. Every top-level field of the JSON reply is copied into the caller's
     * Bundle. If that Bundle then holds a config string, the reply's appOssTaskInfo object is
     * embedded in it and written back.
     */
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
            Log.info(BaseApiRequest.TAG, "End of requestApplyCloudApp result " + result);
            try {
                JSONObject json = new JSONObject(result);
                bundle.putAll(CacheUtils.toBundle(json));
                if (!Utils.isBundleValueEmpty(bundle, "config")) {
                    try {
                        JSONObject config = new JSONObject(bundle.getString("config"));
                        // org.json's getJSONObject throws when the key is absent or is not an
                        // object, so a reply without appOssTaskInfo lands in the catch below and
                        // leaves config as it was.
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
        return super.queryDeviceList(bundle, callback);
    }

    @Override
    public String queryDeviceGroup(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryDeviceGroup(bundle, callback);
    }

    @Override
    public String queryServeType(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryServeType(bundle, callback);
    }

    @Override
    public synchronized void initApiService(boolean force) {
        // Registers the config under getApiType, with base URL serverHost + "/sc/cp/" and a signer
        // given passThroughPaths.
        ApiManager.getInstance().add(new ApiConfig.Builder(getApiType()).domain(this.serverHost).baseUrl(this.serverHost + "/sc/cp/").appId("YOUR_APP_KEY").signer(new ExcludedPathSigner(passThroughPaths)).build());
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

    /**
     * Unlike checkTelriBexReady, only userDeviceId is filled, with no full header refresh. Both
     * call the base check directly and so skip this class's local id validation.
     */
    @Override
    public boolean checkStreamingReady(Bundle bundle) {
        fillUserDeviceId(bundle);
        return super.checkTelriBexStatus(bundle);
    }

    /**
     * Always synchronous: it applies the userPhoneId fallback, then calls getDeviceInfo with a
     * null callback, which refreshes headers a second time and returns the reply body.
     */
    @Override
    public String queryDeviceInfo(Bundle bundle) {
        if (Utils.isBundleValueEmpty(bundle, "userDeviceId")) {
            bundle.putString("userDeviceId", bundle.getString("userPhoneId"));
        }
        setCommonHeaderParams(bundle);
        return getDeviceInfo(bundle, null);
    }

    /**
     * Like queryDeviceStatus, delegates without refreshing headers.
     */
    @Override
    public String queryWithParams(String name, String value, Bundle bundle) {
        return super.getFromUrl(name, value, bundle);
    }

    @Override
    public String queryCloudType(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        // Defaults cloud_type from the static CloudAppClient.sCloudType only when the caller
        // supplied none, and writes it into the caller's Bundle.
        if (Utils.isBundleValueEmpty(bundle, "cloud_type")) {
            bundle.putString("cloud_type", CloudAppClient.sCloudType);
        }
        return super.queryCloudType(bundle, callback);
    }

    /**
     * Routes through the shareApi helper rather than a base request method once headers are set.
     */
    @Override
    public String queryByShareType(CloudShareApiType cloudShareApiType, Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return shareApi.dispatchShareApi(cloudShareApiType, bundle, callback);
    }

    @Override
    public String queryAppConfig(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return super.queryAppConfig(bundle, callback);
    }

    @Override
    public String queryUserDevice(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return shareApi.getUserDeviceInfo(bundle, callback);
    }

    @Override
    public String screenshotPath() {
        return "/clientapi/cp/v1/user/device/frequency/screenshot";
    }

    @Override
    public String serveTypePath() {
        return "/clientapi/v1/socProfile/getProfile";
    }

    @Override
    public String statusPath() {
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
    public String defaultClassifyPath() {
        return "/clientapi/cp/v1/switch/phone/mode/phone";
    }

    @Override
    public String getLogUploadUrlPath() {
        return "/clientapi/client/OBS/getLogUploadUrl";
    }

    @Override
    public String tabletClassifyPath() {
        return "/clientapi/cp/v1/switch/phone/mode/tablet";
    }

    @Override
    public String getRenewTokenPath() {
        return "/clientapi/cp/v1/auth/renewal/client/token";
    }

    @Override
    public String memberListPath() {
        return "/clientapi/member/group/blackAndWhitelist/api/list";
    }

    @Override
    public String deviceStatePath() {
        return "/clientapi/cp/v1/switch/phone/mode/getMachineMode";
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
