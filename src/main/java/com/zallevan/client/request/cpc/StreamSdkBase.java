/*
 * Runs the request sequence that obtains a remote device and opens a stream to it, plus a separate
 * two-step flow for applying for a cloud app. startStreaming either applies for a new device or
 * only checks the device already bound. Applying goes through requestApplyPhone, which polls
 * requestGetApplyResultInLoop and then checkTelriBexStatus. requestOpenStreaming then posts stream
 * parameters and copies the response into the Bundle through assembleStreamBundle. Retrying
 * methods sleep, then call themselves with retryCount + 1 until it reaches maxCount; -1 disables
 * retrying. The caller's Bundle carries shared state such as deviceId and checkPhoneStatus between
 * steps, alongside PlayerLauncher's request bundle and PlayerLicenseCache.
 */
package com.zallevan.client.request.cpc;

import com.zallevan.client.config.SdkInitConfig;
import static com.zallevan.client.request.cpc.BaseApiRequest.TAG;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.config.MachineRegionalConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.request.cpc.resp.RespDataBean;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.Log;
import com.sq.api.HttpResult;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.util.JsonUtils;
import com.galravex.telribex.R;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the six endpoint URLs; each request method here posts a Bundle to one of them.
 * The request logic, retry counts and Bundle keys are shared.
 */
public abstract class StreamSdkBase extends CpcApiRequest {

    /**
     * Host handed in by the subclass constructor.
     */
    public String serverHost;
    /**
     * Stamped at every startStreaming attempt, retries included, so the logged costTime covers
     * only the latest attempt.
     */
    public long lastStartTime = 0L;

    public StreamSdkBase(String host, HttpConfig.CloudEnv env, String className) {
        // TAG is a static field of BaseApiRequest, so every construction renames the log tag for
        // all instances to the newest subclass's simple name.
        BaseApiRequest.TAG = this.getClass().getSimpleName();
        serverHost = host;
    }

    /**
     * Polled by requestGetApplyResultInLoop after an apply request is accepted.
     */
    public abstract String getApplyResultUrl();

    /**
     * Used by requestApplyPhone to submit the apply request.
     */
    public abstract String applyPhoneUrl();

    /**
     * Used by requestOpenStreaming.
     */
    public abstract String openStreamingUrl();

    /**
     * Used by checkTelriBexStatus to read a device's status by deviceId.
     */
    public abstract String checkPhoneStatusUrl();

    /**
     * Polled by requestApplyCloudAppResult with the task id.
     */
    public abstract String applyCloudAppResultUrl();

    /**
     * Used by requestApplyCloudApp; the response's data field is read as a numeric task id.
     */
    public abstract String applyCloudAppUrl();

    /**
     * Writes "useHEVC" into the bundle. The device's own decode support is the default, and a
     * codec id from fetchCodingCategory overrides it. For example, "32" gives true, "16" gives
     * false even on a device that can decode, and "" or "null" leaves the device value.
     */
    private void setUseHevc(final Bundle bundle) {
        final String codecId = fetchCodingCategory(bundle);
        Log.info(TAG, "getCategoryCodingRecord codecId = " + codecId);
        boolean useHEVC = Utils.supportHevcDecode();
        if (!TextUtils.isEmpty(codecId) && !"null".equals(codecId)) {
            useHEVC = String.valueOf(32).equals(codecId);
        }
        Log.info(TAG, "getCategoryCodingRecord useHevc == " + useHEVC);
        bundle.putBoolean("useHEVC", useHEVC);
    }

    /**
     * Saves the profile returned by queryServeType to profile.json under AcsConfig's root path. It
     * returns true when the profile is written and also when the query returns an empty string, so
     * there was nothing to fetch. It returns false when the content is empty or "null", or when
     * any exception is thrown. requestOpenStreaming ignores the result.
     */
    private boolean downloadProfile(final Bundle bundle)
    {
        try {
            String s = queryServeType(bundle, null);
            if (!TextUtils.isEmpty(s)) {
                JSONObject jsonObject = new JSONObject(s).optJSONObject("data");
                String profile;
                // The "content" key wins when present, even if its value is empty; "jsonContent"
                // is read only when "content" is absent.
                if (jsonObject.has("content")) {
                    profile = jsonObject.optString("content");
                }
                else {
                    profile = jsonObject.optString("jsonContent");
                }
                if (!TextUtils.isEmpty(profile) && !"null".equals(profile)) {
                    // The write result is logged only; true is returned whether or not the write
                    // succeeded.
                    boolean b = Utils.writeFile(profile, AcsConfig.getRootPath() + File.separator + "profile.json");
                    com.cylara.utils.Log.info(TAG, "====== downloadProfile write complete======" + profile + " write result ==" + b);
                    return true;
                }
                com.cylara.utils.Log.info(TAG, "====== downloadProfile  content is  null ======");
                return false;
            }
            return true;
        }
        catch (Exception e) {
            com.cylara.utils.Log.info(TAG, "====== downloadProfile Exception ======" + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only an AcsPlayerException with code 5551 counts as retryable. requestGetApplyResultInLoop
     * throws that code when polling runs out, requestApplyPhone when the apply is not accepted,
     * and requestOpenStreaming when data is missing. startStreaming uses it to restart its whole
     * flow, and requestApplyPhone uses it to skip its own retry.
     */
    private boolean isRetryable(final Exception e) {
        if (e instanceof AcsPlayerException) {
            final AcsPlayerException ex = (AcsPlayerException)e;
            final int code = ex.getCode();
            ex.getMessage();
            return code == 5551;
        }
        return false;
    }

    /**
     * Returns true when the bound or newly applied device reports status 1 through
     * checkTelriBexStatus. A retryable failure clears the cached license and reruns the whole
     * decision. Any other exception is traced and then rethrown unchecked.
     */
    private boolean startStreaming(final Bundle bundle, final int retryCount, final int maxCount, final long intervalMillis) {
        try {
            // isInterrupted does not clear the flag, so after an interrupt every recursive retry
            // also stops at this check.
            if (Thread.currentThread().isInterrupted()) {
                com.cylara.utils.Log.info(TAG, " =====isInterrupted==== ");
                return false;
            }
            // lastStartTime is an instance field, so two threads running startStreaming on one
            // object would share it.
            lastStartTime = System.currentTimeMillis();
            com.cylara.utils.Log.info(TAG, "startStreaming BEGIN " + bundle.toString());
            com.cylara.utils.Log.info(TAG, "startStreaming start  = " + lastStartTime);
            try {
                // A missing bindStatus reads as 0, which together with no cached license sends the
                // flow into a new apply.
                final int bindStatus = bundle.getInt("bindStatus");
                final String pkgName = bundle.getString("pkgName");
                String userId = bundle.getString("userPhoneId");
                // Falls back to "userId" when "userPhoneId" is empty, for the license lookup only.
                if (TextUtils.isEmpty(userId)) {
                    userId = bundle.getString("userId");
                }
                final boolean isCacheExist = PlayerLicenseCache.getInstance().checkIsExistLicense(pkgName, userId);
                final boolean isTelriBex = "telribex".equals(bundle.getString("cloud_type"));
                boolean isPhoneStatusError;
                // checkTelriBexStatus stores a failed status under checkPhoneStatus, and 2, 70003
                // or 5021208 force a new apply even when a device is bound. A missing key reads as
                // -1 and never counts as an error.
                if (bundle.containsKey("checkPhoneStatus")) {
                    final int phoneStatus = bundle.getInt("checkPhoneStatus", -1);
                    isPhoneStatusError = (phoneStatus == 2 || phoneStatus == 70003 || phoneStatus == 5021208);
                }
                else {
                    isPhoneStatusError = false;
                }
                boolean isGoPhoneApply;
                // Example: bindStatus 0, no cached license and guajiModeStatus 1 go to the apply
                // step when cloud_type is "telribex". With any other cloud_type they skip it and
                // only check the bound device.
                if (isTelriBex) {
                    isGoPhoneApply = (bindStatus == 0 && !isCacheExist) || isPhoneStatusError;
                }
                else {
                    final int guajiModeStatus = bundle.getInt("guajiModeStatus");
                    isGoPhoneApply = (bindStatus == 0 && !isCacheExist && guajiModeStatus != 1) || isPhoneStatusError;
                }
                com.cylara.utils.Log.info(TAG, "SamFlow startStreaming isTelriBex " + isTelriBex + ", bindStatus " + bindStatus + ", isCacheExist " + isCacheExist + ", guajiModeStatus = " + bundle.getInt("guajiModeStatus") + ", isPhoneStatusError " + isPhoneStatusError + ", isGoPhoneApply " + isGoPhoneApply);
                boolean isCheckPhoneOk;
                if (isGoPhoneApply) {
                    // The apply step uses the fail-retry settings from SdkInitConfig, not this
                    // call's retryCount and maxCount.
                    isCheckPhoneOk = this.requestApplyPhone(bundle, 0, SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount, SdkInitConfig.getConfigItem().httpApiFailRetryInterval);
                }
                else {
                    // bindStatus 50 checks at once; every other value waits one
                    // httpApiLoopInterval before the status query.
                    if (bindStatus != 50) {
                        Thread.sleep(SdkInitConfig.getConfigItem().httpApiLoopInterval);
                    }
                    isCheckPhoneOk = this.checkTelriBexStatus(bundle);
                }
                // Measured from lastStartTime, which a recursive retry resets, so only the final
                // attempt's time is reported.
                final long costTime = System.currentTimeMillis() - lastStartTime;
                com.cylara.utils.Log.info(TAG, "SamFlow end of startStreamingFlow costTime " + costTime + "ms, deviceId " + bundle.getString("deviceId") + ", isCheckPhoneOk " + isCheckPhoneOk);
                if (isGoPhoneApply) {
                    TraceReporter.getInstance().report(bundle, "requestApplyPhone", 200L, "requestApplyPhone result" + isCheckPhoneOk + ", costTime " + costTime);
                }
                // Dropping the license makes the next attempt see isCacheExist false, which steers
                // it to the apply step when bindStatus is 0.
                if (!isCheckPhoneOk) {
                    PlayerLicenseCache.getInstance().removeLicense(bundle);
                }
                return isCheckPhoneOk;
            }
            catch (Exception ex) {
                com.cylara.utils.Log.info(TAG, "startStreamingFlow catch exception " + ex);
                // Only code 5551 retries here. The license is removed first, so the rerun
                // re-evaluates isGoPhoneApply without a cached license.
                if (this.isRetryable(ex)) {
                    PlayerLicenseCache.getInstance().removeLicense(bundle);
                    // Example with maxCount 2: attempts run with retryCount 0, 1 and 2, then the
                    // third 5551 falls through to tracing and rethrow.
                    if (-1 != retryCount && retryCount < maxCount) {
                        final int nextCount = retryCount + 1;
                        Thread.sleep(intervalMillis);
                        com.cylara.utils.Log.info(TAG, String.format("looping startStreamingFlow count is %d maxCount is %d", nextCount, maxCount));
                        return this.startStreaming(bundle, nextCount, maxCount, intervalMillis);
                    }
                }
                // Default message for failures that are not AcsPlayerException; such failures are
                // traced with code 5021102 and an empty request description.
                String errorMessage = Utils.getLocalizedString(String.valueOf(5021102), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                int errorCode;
                String requestInfo;
                if (ex instanceof AcsPlayerException) {
                    final AcsPlayerException playerException = (AcsPlayerException)ex;
                    // A numeric origin code takes precedence for tracing. For example, origin code
                    // "70003" is traced as 70003, while a non-numeric or empty one falls back to
                    // getCode().
                    if (!TextUtils.isEmpty(playerException.getOriginCode())) {
                        try {
                            errorCode = Integer.parseInt(playerException.getOriginCode());
                        }
                        catch (Exception parseError) {
                            errorCode = playerException.getCode();
                        }
                    }
                    else {
                        errorCode = playerException.getCode();
                    }
                    errorMessage = ex.getMessage();
                    requestInfo = BaseElkTracer.requestToJson(playerException.getRequestUrl(), playerException.getRequestHeaders(), playerException.getRequestBody());
                }
                else {
                    requestInfo = "";
                    errorCode = 5021102;
                }
                // Tracing happens once, on the attempt that gives up; attempts that recurse return
                // before reaching it.
                ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.API_REQ_FAILED, bundle, errorCode, errorMessage, requestInfo, retryCount);
                throw ex;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Polls the apply result until the server reports status 2 with a deviceId and returns that
     * id. It also writes the id into PlayerLauncher's request bundle. Status 0 fails at once with
     * 5021203. Every other reply, including a null result or null data, repeats until retries run
     * out and then throws 5551.
     */
    public String requestGetApplyResultInLoop(final Bundle bundle, final int retryCount, final int maxCount, final long intervalMillis) {
        try {
            try {
                com.cylara.utils.Log.info(TAG, "requestGetApplyResultInLoop " + retryCount);
                // The bundle here is requestApplyPhone's request bundle, so this stops the
                // machineRegionId sent with the apply from going out with the poll.
                if (bundle.containsKey("machineRegionId")) {
                    bundle.remove("machineRegionId");
                }
                prepareRequestParams(bundle);
                final HttpResponse response = requestApi(this.getApplyResultUrl(), bundle);
                // Exceptions from requestApi or checkResponse are caught and rethrown below
                // without any retry; only unfinished replies are polled again.
                BaseApiRequest.checkResponse(response);
                final String errCode = Integer.toString(5021203);
                final String errorMessage = Utils.getLocalizedString(errCode, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_phone_apply_failed));
                final HttpResult httpResult = (HttpResult) JsonUtils.fromJson(response.getBodyByteString(), JsonUtils.parameterizedType(HttpResult.class, new Type[]{RespDataBean.class}));
                String message = "";
                String code;
                if (httpResult != null) {
                    code = httpResult.getCode();
                    message = httpResult.getMessage();
                    final RespDataBean respDataBean = (RespDataBean)httpResult.getData();
                    if (httpResult.isSuccess() && respDataBean != null) {
                        final int status = respDataBean.getStatus();
                        final String deviceId = respDataBean.getDeviceId();
                        message = respDataBean.getMessage();
                        // Status 2 without a deviceId is not success and keeps polling.
                        if (status == 2 && !TextUtils.isEmpty(deviceId)) {
                            PlayerLauncher.getInstance().getRequestBundle().putString("deviceId", deviceId);
                            return deviceId;
                        }
                        code = "" + status;
                        if (status == 0) {
                            // Caught by the handler below and rethrown, so status 0 is never
                            // polled again within this method.
                            throw new AcsPlayerException(5021203, errorMessage, message, code).setRequestUrl(response.getUrl());
                        }
                    }
                }
                else {
                    code = "";
                }
                // Example with maxCount 3: requests go out with retryCount 0, 1, 2 and 3, four in
                // all, each after one intervalMillis sleep, before the 5551 below.
                if (-1 != retryCount && retryCount < maxCount) {
                    final int nextCount = retryCount + 1;
                    Thread.sleep(intervalMillis);
                    com.cylara.utils.Log.info(TAG, String.format("looping requestGetApplyResultInLoop count is %d maxCount is %d", nextCount, maxCount));
                    return this.requestGetApplyResultInLoop(bundle, nextCount, maxCount, intervalMillis);
                }
                Log.error(TAG, "UP exception failed");
                // The detail code joins the fixed code with the last status or server code, for
                // example "5021203:1" when the final poll returned status 1.
                throw new AcsPlayerException(5551, errorMessage, message, errCode + ":" + code).setRequestUrl(response.getUrl());
            }
            catch (Exception ex) {
                Log.info(TAG, ex.getMessage());
                throw ex;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a fresh request bundle instead of sending the caller's, so the caller's bundle only
     * gains deviceId on success. It returns checkTelriBexStatus's answer for the new device.
     * Non-retryable AcsPlayerExceptions are retried here, while code 5551 is passed up for
     * startStreaming to restart the flow.
     */
    public boolean requestApplyPhone(final Bundle bundle, final int retryCount, final int maxCount, final long intervalMillis) {
        try {
            final Bundle requestBundle = new Bundle();
            final long[] regionIds = bundle.getLongArray("cloudRegionIds");
            // Region ids are forwarded only if at least one is positive; an array of only zeros or
            // negatives is dropped.
            if (regionIds != null && regionIds.length > 0) {
                boolean hasValidRegion = false;
                for (long regionId : regionIds) {
                    if (regionId > 0L) {
                        hasValidRegion = true;
                        break;
                    }
                }
                if (hasValidRegion) {
                    requestBundle.putLongArray("cloudRegionIds", bundle.getLongArray("cloudRegionIds"));
                }
            }
            final String userPhoneId = bundle.getString("userPhoneId");
            // The same id goes under both keys; checkTelriBexStatus reads "userPhoneId" first and
            // "userDeviceId" as its fallback.
            requestBundle.putString("userDeviceId", userPhoneId);
            requestBundle.putString("userPhoneId", userPhoneId);
            int bizType;
            // Cloud-app mode gives 1, cloud-game mode gives 2, and anything else gives 0;
            // cloud-app mode is checked first.
            if (PlayerLauncher.getInstance().isCloudAppMode()) {
                bizType = 1;
            }
            else {
                bizType = (PlayerLauncher.getInstance().isCloudGameMode() ? 2 : 0);
            }
            requestBundle.putInt("startFlowBizType", bizType);
            // A target location of 0 leaves machineRegionId out of the request.
            final long targetMachineLocation = MachineRegionalConfig.getInstance().getTargetMachineLocation();
            if (targetMachineLocation != 0L) {
                requestBundle.putLong("machineRegionId", targetMachineLocation);
            }
            // This call is outside the inner try, so its failures skip the retry handler and are
            // rethrown unchecked at once.
            final HttpResponse response = requestApi(this.applyPhoneUrl(), requestBundle);
            try {
                BaseApiRequest.checkResponse(response);
                final String bodyByteString = response.getBodyByteString();
                String errCode = Integer.toString(5021203);
                final String errorMessage = Utils.getLocalizedString(errCode, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_phone_apply_failed));
                if (!TextUtils.isEmpty(bodyByteString)) {
                    // The data field is typed as Boolean; the apply counts as accepted only when
                    // the call succeeded and data is true.
                    final HttpResult httpResult = (HttpResult) JsonUtils.fromJson(bodyByteString, JsonUtils.parameterizedType(HttpResult.class, new Type[]{Boolean.class}));
                    // Example: a server code of "1" makes the detail code "5021203:1" for the
                    // exception below.
                    errCode = errCode + ":" + httpResult.getCode();
                    if (httpResult.isSuccess() && httpResult.getData() instanceof Boolean && (Boolean)httpResult.getData()) {
                        Log.info(TAG, " requestApplyPhone response success !");
                        // Polling uses the loop settings, httpApiLoopRetryMaxCount and
                        // httpApiLoopInterval, not the fail-retry settings this method retries
                        // with.
                        final String deviceId = this.requestGetApplyResultInLoop(requestBundle, 0, SdkInitConfig.getConfigItem().httpApiLoopRetryMaxCount, SdkInitConfig.getConfigItem().httpApiLoopInterval);
                        if (!TextUtils.isEmpty(deviceId)) {
                            com.cylara.utils.Log.info(TAG, "SamFlow requestGetApplyResultInLoop deviceId = " + deviceId);
                            bundle.putString("deviceId", deviceId);
                            PlayerLauncher.getInstance().getRequestBundle().putString("deviceId", deviceId);
                            // A false status returns false directly without an exception, so it is
                            // never retried here.
                            return this.checkTelriBexStatus(bundle);
                        }
                    }
                }
                // Reached when the body is empty, the apply is refused, or no deviceId came back.
                // Its code 5551 is retryable, so the handler below passes it up.
                throw new AcsPlayerException(5551, errorMessage, errorMessage, errCode).setRequestUrl(response.getUrl());
            }
            catch (Exception ex) {
                if (this.isRetryable(ex)) {
                    Log.info(TAG, "go to step1 retry");
                }
                else if (ex instanceof AcsPlayerException && -1 != retryCount && retryCount < maxCount) {
                    final int nextCount = retryCount + 1;
                    Thread.sleep(intervalMillis);
                    Log.info(TAG, String.format("looping  requestApplyPhone count is %d maxCount is %d", nextCount, maxCount));
                    return this.requestApplyPhone(bundle, nextCount, maxCount, intervalMillis);
                }
                throw ex;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Asks for the status of the bundle's deviceId. Status 1 returns true, status 0 polls again,
     * and any other status is stored under checkPhoneStatus before returning false. A failed call
     * returns false, storing 70003 only for that server code. A null result or null data throws
     * 5021205.
     */
    private boolean checkTelriBexStatus(final Bundle bundle, final int retryCount, final int maxCount, final long intervalMillis) {
        try {
            try {
                // Removing the old value first ensures startStreaming only ever sees the status
                // from the latest check.
                if (bundle.containsKey("checkPhoneStatus")) {
                    bundle.remove("checkPhoneStatus");
                }
                final Bundle requestBundle = new Bundle();
                // A missing deviceId is sent as an empty string rather than left out.
                final String deviceId = bundle.getString("deviceId", "");
                String userDeviceId = bundle.getString("userPhoneId", "");
                if (TextUtils.isEmpty(userDeviceId)) {
                    userDeviceId = bundle.getString("userDeviceId");
                }
                requestBundle.putString("deviceId", deviceId);
                requestBundle.putString("userDeviceId", userDeviceId);
                final HttpResponse response = requestApi(this.checkPhoneStatusUrl(), requestBundle);
                BaseApiRequest.checkResponse(response);
                final HttpResult httpResult = (HttpResult) JsonUtils.fromJson(response.getBodyByteString(), JsonUtils.parameterizedType(HttpResult.class, new Type[]{RespDataBean.class}));
                final String errCode = Integer.toString(5021205);
                final String errorMessage = Utils.getLocalizedString(errCode, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_phone_status_error));
                if (httpResult != null) {
                    if (httpResult.isSuccess()) {
                        final RespDataBean respDataBean = (RespDataBean)httpResult.getData();
                        if (respDataBean != null) {
                            final String statusText = "" + respDataBean.getStatus();
                            // default is written first but Java still tests cases 1 and 0 before
                            // falling back to it.
                            switch (respDataBean.getStatus()) {
                                default: {
                                    com.cylara.utils.Log.info(TAG, "SamFlow check deviceId " + bundle.getString("deviceId") + " status return false,  status " + respDataBean.getStatus());
                                    // Statuses 2 and 5021208 stored here make the next
                                    // startStreaming apply for a new device.
                                    bundle.putInt("checkPhoneStatus", respDataBean.getStatus());
                                    return false;
                                }
                                case 1: {
                                    com.cylara.utils.Log.info(TAG, "SamFlow check deviceId " + bundle.getString("deviceId") + " status is true ");
                                    return true;
                                }
                                case 0: {
                                    // Example with maxCount 3: status 0 is queried up to four
                                    // times in all before 5021205 is thrown.
                                    if (-1 != retryCount && retryCount < maxCount) {
                                        com.cylara.utils.Log.info(TAG, "check deviceId " + bundle.getString("deviceId") + " status is 0 to retryCount " + retryCount);
                                        Thread.sleep(intervalMillis);
                                        return this.checkTelriBexStatus(bundle, retryCount + 1, maxCount, intervalMillis);
                                    }
                                    com.cylara.utils.Log.error(TAG, "SamFlow check deviceId " + bundle.getString("deviceId") + " status is 0 and retry failed throw show dialog ");
                                    throw new AcsPlayerException(5021205, errorMessage, "", statusText).setRequestUrl(response.getUrl());
                                }
                            }
                        }
                    }
                    else {
                        final String code = httpResult.getCode();
                        final String message = httpResult.getMessage();
                        com.cylara.utils.Log.info(TAG, "SamFlow check deviceId " + bundle.getString("deviceId") + " status return false , orgErrCode = " + code + ", " + message);
                        // Only code 70003 is recorded; other failed codes return false without
                        // marking the bundle.
                        if ("70003".equals(code)) {
                            bundle.putInt("checkPhoneStatus", 70003);
                        }
                        return false;
                    }
                }
                Log.error(TAG, "SamFlow requestCheckTelriBexStatus throw errCode " + errCode);
                // Reached when httpResult is null or a successful result has no data.
                throw new AcsPlayerException(5021205, errorMessage, "", "").setRequestUrl(response.getUrl());
            }
            catch (Exception ex) {
                Log.info(TAG, "requestCheckTelriBexStatus throw e ");
                throw ex;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills missing stream parameters with defaults, posts the caller's bundle itself, and writes
     * the response fields back into it. It returns the response's data object as a JSON string.
     * Any AcsPlayerException, including missing data, is retried. Other exceptions, such as a JSON
     * parse failure, are traced with 5021206 and rethrown at once.
     */
    private String requestOpenStreaming(final Bundle bundle, final int retryCount, final int maxCount, final long intervalMillis) {
        try {
            try {
                com.cylara.utils.Log.info(TAG, "SamFlow requestOpenStreaming retryCount = " + retryCount + ", maxCount = " + maxCount + ", onceWait = " + intervalMillis);
                System.currentTimeMillis();
                // A missing orientation reads as 1, which gives appLandscape false; only 0 gives
                // true.
                bundle.putBoolean("appLandscape", bundle.getInt("orientation", 1) == 0);
                // An existing "pkg" is kept; otherwise "pkgs" is used, and "qcom.android" when
                // that is also missing.
                if (!bundle.containsKey("pkg")) {
                    bundle.putString("pkg", bundle.getString("pkgs", "qcom.android"));
                }
                // shortcutLaunchApp overrides any pkg, including one set by the caller.
                if (bundle.getBoolean("shortcutLaunchApp", false)) {
                    bundle.putString("pkg", "qcom.android");
                }
                if (!bundle.containsKey("frameAspect")) {
                    bundle.putString("frameAspect", String.valueOf(Utils.getAspectType()));
                }
                if (!bundle.containsKey("authFeature")) {
                    // The default is the bundle's cloud_type, or "telribex" when that is missing
                    // too.
                    bundle.putString("authFeature", bundle.getString("cloud_type", "telribex"));
                }
                if (!bundle.containsKey("protocolType")) {
                    // Both RTSA player types get 30; every other player type gets 10.
                    if (RequestRouter.getPlayerType() == PlayerType.PLAYER_RTSA_V3 || RequestRouter.getPlayerType() == PlayerType.PLAYER_RTSA) {
                        bundle.putInt("protocolType", 30);
                    }
                    else {
                        bundle.putInt("protocolType", 10);
                    }
                }
                if (!bundle.containsKey("enableConnectInKeepingTime")) {
                    bundle.putBoolean("enableConnectInKeepingTime", true);
                }
                prepareRequestParams(bundle);
                final HttpResponse response = requestApi(this.openStreamingUrl(), bundle);
                BaseApiRequest.checkResponse(response);
                final String errCode = Integer.toString(5021206);
                final String errorMessage = Utils.getLocalizedString(errCode, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_openstreaming_failed));
                final JSONObject jsonObject = new JSONObject(response.getBodyByteString());
                final String code = jsonObject.optString("code");
                final String message = jsonObject.optString("message");
                final JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    throw new AcsPlayerException(5551, errorMessage, message, errCode + ":" + code).setRequestUrl(response.getUrl());
                }
                // These three steps run only after a response with data, so a retry never writes
                // useHEVC or the profile twice.
                this.setUseHevc(bundle);
                this.downloadProfile(bundle);
                assembleStreamBundle(bundle, data);
                com.cylara.utils.Log.info(TAG, "openStreaming success ===>  " + bundle.getString("deviceId"));
                LanguageConfig.reqDownloadI18LanguageCfg(HttpConfig.getBaseUrl());
                final String responseInfo = BaseElkTracer.responseToJson(response);
                // The trace code is the body's "code" when it parses as an int, for example "1"
                // gives 1. Otherwise the HTTP status code is kept.
                int statusCode = response.getStatusCode();
                try {
                    statusCode = Integer.parseInt(code);
                }
                catch (Exception ignored) {}
                ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, bundle, statusCode, message, responseInfo, retryCount);
                return data.toString();
            }
            catch (Exception ex) {
                final String message = ex.getMessage();
                int code;
                if (ex instanceof AcsPlayerException) {
                    code = ((AcsPlayerException)ex).getCode();
                    // Retries return before the trace below, so only the attempt that gives up is
                    // traced on failure.
                    if (-1 != retryCount && retryCount < maxCount) {
                        final int nextCount = retryCount + 1;
                        Thread.sleep(intervalMillis);
                        com.cylara.utils.Log.info(TAG, String.format("looping requestOpenStreaming count is %d maxCount is %d", nextCount, maxCount));
                        return this.requestOpenStreaming(bundle, nextCount, maxCount, intervalMillis);
                    }
                }
                else {
                    code = 5021206;
                }
                ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO, bundle, code, message, "", retryCount);
                throw ex;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Polls with httpApiReqCloudGameLoopRetryMaxCount attempts at the normal loop interval.
     */
    public String requestApplyCloudAppResult(final Bundle bundle) {
        return this.requestApplyCloudAppResult(bundle, 0, SdkInitConfig.getConfigItem().httpApiReqCloudGameLoopRetryMaxCount, SdkInitConfig.getConfigItem().httpApiLoopInterval);
    }

    /**
     * Returns the data object as a JSON string once status is 2. Status 1 keeps polling, and any
     * other status ends the polling. A reply without code "1" or data switches this and later
     * calls to the fail-retry count and interval. Every non-success reply is thrown as 5553 and
     * retried by the handler below.
     */
    private String requestApplyCloudAppResult(final Bundle bundle, int retryCount, int maxCount, long intervalMillis) {
        try {
            try {
                final String errCode = String.valueOf(5021202);
                String errorMessage = Utils.getLocalizedString(errCode, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_dialog_start_game_failed));
                final HttpResponse response = requestApi(this.applyCloudAppResultUrl(), bundle);
                BaseApiRequest.checkResponse(response);
                final JSONObject jsonObject = new JSONObject(response.getBodyByteString());
                String code = jsonObject.optString("code");
                final String message = jsonObject.optString("message");
                final JSONObject data = jsonObject.optJSONObject("data");
                if (!TextUtils.isEmpty(code) && "1".equals(code) && data != null) {
                    com.cylara.utils.Log.info(TAG, "requestApplyCloudAppResult success");
                    final int status = data.optInt("status");
                    data.optString("message");
                    code = "" + status;
                    if (status == 2) {
                        com.cylara.utils.Log.info(TAG, "requestApplyCloudAppResult success");
                        return data.toString();
                    }
                    if (status == 1) {
                        com.cylara.utils.Log.info(TAG, "requestApplyCloudAppResult status = 1 continue loop in normal maxCount and sleep ");
                        // Resets only the interval; a maxCount switched earlier by a failed reply
                        // is still passed on to later calls.
                        intervalMillis = SdkInitConfig.getConfigItem().httpApiLoopInterval;
                        // Once a retry limit is reached, a status-1 reply fails with this
                        // not-found message instead of the generic start failure.
                        errorMessage = com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_app_not_found);
                    }
                    else {
                        // Any other status ends the polling without further retries.
                        retryCount = maxCount + 1;
                        com.cylara.utils.Log.info(TAG, "requestApplyCloudAppResult failed update retryCount and exit loop return");
                    }
                }
                else {
                    com.cylara.utils.Log.info(TAG, "requestApplyCloudAppResult failed code = " + code);
                    // Example: a first reply with code "0" sets maxCount to
                    // httpApiFailRetryMaxCount. That limit and the fail interval are then passed
                    // on to every later recursive call.
                    maxCount = SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount;
                    intervalMillis = SdkInitConfig.getConfigItem().httpApiFailRetryInterval;
                }
                throw new AcsPlayerException(5553, errorMessage, message, errCode + ":" + code).setRequestUrl(response.getUrl());
            }
            catch (Exception ex) {
                // Anything other than an AcsPlayerException, such as a JSON parse error, is
                // rethrown without retrying.
                if (!(ex instanceof AcsPlayerException) || -1 == retryCount || retryCount >= maxCount) {
                    throw ex;
                }
                final int nextCount = retryCount + 1;
                Thread.sleep(intervalMillis);
                com.cylara.utils.Log.info(TAG, String.format("In looping  requestApplyCloudAppResult count is %d maxCount is %d wait %d", nextCount, maxCount, intervalMillis));
                return this.requestApplyCloudAppResult(bundle, nextCount, maxCount, intervalMillis);
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Submits the cloud-app request and reads data as a task id. When the code is "1" and the id
     * is non-zero, it waits httpStartLoopInterval and returns requestApplyCloudAppResult's result
     * for that task. Other replies throw 5552 and are retried here.
     */
    private String requestApplyCloudApp(final Bundle bundle, final int retryCount, final int maxCount, final long intervalMillis) {
        try {
            try {
                final String errCode = String.valueOf(5021202);
                final String errorMessage = Utils.getLocalizedString(errCode, com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_dialog_start_game_failed));
                final HttpResponse response = requestApi(this.applyCloudAppUrl(), bundle);
                BaseApiRequest.checkResponse(response);
                final JSONObject jsonObject = new JSONObject(response.getBodyByteString());
                final String code = jsonObject.optString("code");
                final String message = jsonObject.optString("message");
                // optLong yields 0 for a missing or non-numeric data field, which counts as
                // failure.
                final long taskId = jsonObject.optLong("data");
                if (TextUtils.isEmpty(code) || !"1".equals(code) || taskId == 0L) {
                    throw new AcsPlayerException(5552, errorMessage, message, errCode + ":" + code).setRequestUrl(response.getUrl());
                }
                com.cylara.utils.Log.info(TAG, "requestApplyCloudApp success and to loop get ApplyAppResult ... taskId " + taskId);
                // The poll bundle holds only the task id, not any of the caller's keys.
                final Bundle taskBundle = new Bundle();
                taskBundle.putLong("applyAppTaskId", taskId);
                Thread.sleep(SdkInitConfig.getConfigItem().httpStartLoopInterval);
                return this.requestApplyCloudAppResult(taskBundle);
            }
            catch (Exception ex) {
                if (ex instanceof AcsPlayerException) {
                    // A 5553 from the result polling has already used its own retries, so it is
                    // passed up instead of submitting the request again.
                    if (((AcsPlayerException)ex).getCode() == 5553) {
                        com.cylara.utils.Log.info(TAG, "requestApplyCloudAppResult fail, throw e");
                        throw ex;
                    }
                    if (-1 != retryCount && retryCount < maxCount) {
                        final int nextCount = retryCount + 1;
                        Thread.sleep(intervalMillis);
                        com.cylara.utils.Log.info(TAG, String.format("looping  requestApplyCloudApp count is %d maxCount is %d", nextCount, maxCount));
                        return this.requestApplyCloudApp(bundle, nextCount, maxCount, intervalMillis);
                    }
                }
                throw ex;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean checkTelriBexStatus(final Bundle bundle) {
        // Starts at retryCount 0 with the fail-retry count and interval; requestApplyPhone also
        // calls this entry after a new device is assigned.
        return this.checkTelriBexStatus(bundle, 0, SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount, SdkInitConfig.getConfigItem().httpApiFailRetryInterval);
    }

    public String requestOpenStreaming(final Bundle bundle) {
        // Fills defaults into the caller's bundle and, on success, overwrites deviceId, tokens and
        // port data there.
        return this.requestOpenStreaming(bundle, 0, SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount, SdkInitConfig.getConfigItem().httpApiFailRetryInterval);
    }

    public String requestApplyCloudApp(final Bundle bundle) {
        // The whole flow can wait through the apply retries and then the result polling, both
        // sleeping on the calling thread.
        return this.requestApplyCloudApp(bundle, 0, SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount, SdkInitConfig.getConfigItem().httpApiFailRetryInterval);
    }

    public boolean startStreaming(final Bundle bundle) {
        // Starts with retryCount 0; the retry limit and interval also cover restarts caused by
        // code 5551.
        return this.startStreaming(bundle, 0, SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount, SdkInitConfig.getConfigItem().httpApiFailRetryInterval);
    }

    /**
     * Copies the open-stream response into the bundle. The token key depends on "method".
     * "accessInfos" is rewritten into the "portmaps" format. When an "external" block is present,
     * its address is recorded and a license is cached. userPhoneId is read before any of these
     * writes.
     */
    public static void assembleStreamBundle(final Bundle bundle, final JSONObject jsonObject) {
        try {
            final String userPhoneId = bundle.getString("userPhoneId");
            com.cylara.utils.Log.info(TAG, "assembleStreamBundle " + bundle.toString());
            // deviceId is always overwritten, with "" when the response has none.
            final String deviceId = jsonObject.optString("deviceId", "");
            bundle.putString("deviceId", deviceId);
            bundle.putString("instanceId", jsonObject.optString("instanceId", ""));
            final String streamToken = jsonObject.optString("streamToken");
            // Sharing mode stores only sharedStreamToken; any other method stores the same token
            // under both "token" and "roomPlayerSession".
            if ("share".equals(bundle.getString("method"))) {
                bundle.putString("sharedStreamToken", streamToken);
            }
            else {
                bundle.putString("token", streamToken);
                bundle.putString("roomPlayerSession", streamToken);
            }
            if (jsonObject.has("portmaps") && !jsonObject.isNull("portmaps") && !TextUtils.isEmpty(jsonObject.getString("portmaps"))) {
                bundle.putString("portmaps", jsonObject.getString("portmaps"));
            }
            // When both fields are present, the rewritten accessInfos replace the raw portmaps
            // copied just above.
            if (jsonObject.has("accessInfos") && !jsonObject.isNull("accessInfos") && !TextUtils.isEmpty(jsonObject.getString("accessInfos"))) {
                final JSONArray jsonArray = new JSONArray(jsonObject.getString("accessInfos"));
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject accessInfo = jsonArray.getJSONObject(i);
                    // Example: {"domainName":"h","publicPort":8000} gains "publicIp":"h" and
                    // "ports":[{"localPort":0,"publicPort":8000}]. An entry whose publicPort is 0
                    // or missing gets no ports array.
                    if (accessInfo.has("domainName") && !accessInfo.isNull("domainName") && !TextUtils.isEmpty(accessInfo.getString("domainName"))) {
                        accessInfo.put("publicIp", accessInfo.getString("domainName"));
                    }
                    if (accessInfo.has("publicPort") && accessInfo.getInt("publicPort") > 0) {
                        final JSONArray ports = new JSONArray();
                        final JSONObject port = new JSONObject();
                        port.put("localPort", 0);
                        port.put("publicPort", accessInfo.getInt("publicPort"));
                        ports.put(port);
                        accessInfo.put("ports", ports);
                    }
                }
                final String accessInfos = jsonArray.toString();
                com.cylara.utils.Log.info(TAG, "assembleStreamBundle toNewAccessInfos " + accessInfos);
                bundle.putString("portmaps", accessInfos);
            }
            final String memberId = jsonObject.optString("memberId", "");
            com.cylara.utils.Log.info(TAG, "openstream memberId = " + memberId);
            // The isNull check excludes an explicit JSON null, which optString would turn into a
            // non-empty string.
            if (!TextUtils.isEmpty(memberId) && !jsonObject.isNull("memberId")) {
                CloudAppClient.setMemberId(memberId);
                bundle.putString("memberId", memberId);
            }
            final JSONObject external = jsonObject.optJSONObject("external");
            if (external != null) {
                final String address = external.optString("address");
                // Missing aport or atype become 0, and a missing address becomes an empty string.
                final int aport = external.optInt("aport", 0);
                final int atype = external.optInt("atype", 0);
                bundle.putString("address", address);
                bundle.putInt("aport", aport);
                bundle.putInt("atype", atype);
                try {
                    // A failure here is only printed so the remaining fields are still filled.
                    PortsHelper.applyCachedPortmaps(bundle);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // The share room id is read only inside the external block, so a response
                    // without "external" never sets it, and 0 is skipped.
                    final long shareRoomId = jsonObject.optLong("userDeviceShareRoomId");
                    com.cylara.utils.Log.info(TAG, "openStreaming userDeviceShareRoomId = " + shareRoomId);
                    if (shareRoomId != 0L) {
                        bundle.putString("userDeviceShareRoomId", String.valueOf(shareRoomId));
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                // User info and a license are stored only when the address is non-empty, aport is
                // non-zero and a userPhoneId was given. The license goes into the same cache that
                // startStreaming checks.
                if (!address.isEmpty() && aport != 0 && !TextUtils.isEmpty(userPhoneId)) {
                    com.cylara.utils.Log.info(TAG, "openStreaming addUserPhoneInfo ");
                    SpUtils.addUserPhoneInfo(userPhoneId, bundle.getString("address"), bundle.getInt("aport"), deviceId);
                    com.cylara.utils.Log.info(TAG, "openStreaming pushLicense token ");
                    PlayerLicenseCache.getInstance().pushLicense(userPhoneId, bundle);
                }
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable, checked or not, propagates
        // unchanged. The method never returns; its RuntimeException return type only lets callers
        // write "throw sneakyThrow(t)" so the path counts as ending.
        throw (T) thrown;
    }
}
