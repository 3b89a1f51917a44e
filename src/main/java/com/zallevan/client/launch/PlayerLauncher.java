/*
 * Launches a cloud streaming session on a background thread pool. launch() picks a path from the
 * bundle's "method" value (join, start, share or direct), and every path fills the current request
 * held by RequestRouter before AcsPlayerService.launchStream opens the stream. The start path
 * first checks the phone mode, then tries to reuse a cached license from PlayerLicenseCache, and
 * only if that fails runs startImpl, which calls the streaming APIs with a bounded retry.
 * CloudAppClientInternal.Flags.IS_CPC_API switches between the ApiManager client API and the
 * RequestRouter HTTP flow throughout. The singleton holds the shared state: the executor, the last
 * launch future and the cloud type of the current launch.
 */
package com.zallevan.client.launch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.InstallBlackConfig;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.CpcStarter;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.request.RequestHelper;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.request.cpc.ApiManager;
import com.zallevan.client.speedshield.SpeedShieldManager;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.ElkCpcStreamTracer.StreamingSteps;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.ali.AliTracer;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.AppSdk;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance, which also makes sure a usable executor
 * exists before launch submits work to it.
 */
public class PlayerLauncher {

    /**
     * Wall-clock time when the current launch task began running. Each launch task sets it; it is
     * only read for the start-to-launch cost log.
     */
    public long launchMillis;
    public long startMillis;
    /**
     * The most recently submitted launch task. cancel() interrupts it, so a second launch call
     * replaces the handle and only the newest task can be cancelled this way.
     */
    public Future<?> launchFuture;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    public static volatile PlayerLauncher instance;
    /**
     * Static pool shared by every launch. cancel() shuts it down, and getInstance rebuilds it when
     * it is null, shut down or terminated.
     */
    public static ExecutorService executor;
    /**
     * Copied from the launch bundle's "cloud_type" at the start of each launch task. The
     * isCloudAppMode, isCloudGameMode and isTelriBexMode checks read it, and all three return
     * false until a launch has set it.
     */
    public String cloudModeType;
    /**
     * Stores the idle timeout in milliseconds under the "appIdleTimeout" preference. The bundle
     * value is in seconds, and a missing key reads as 0.
     */
    private void setIdleTimeout(Bundle bundle) {
        int idleBackgroundTime = bundle.getInt("idleBackgroundTime");
        Log.info("PlayerLauncher", "idleBackgroundTime = " + idleBackgroundTime);
        // Zero means no limit, so it is stored as Integer.MAX_VALUE instead of 0 milliseconds. For
        // example, 0 becomes 2147483647.
        if (idleBackgroundTime == 0) {
            idleBackgroundTime = Integer.MAX_VALUE;
        } else {
            // Seconds to milliseconds. For example, 300 becomes 300000.
            idleBackgroundTime = idleBackgroundTime * 1000;
        }

        // commit() writes synchronously, so the value is already persisted when the launch
        // continues.
        AppSdk.getPrefs().edit().putInt("appIdleTimeout", idleBackgroundTime).commit();
    }

    // Tries to reconnect with the cached license of this user; a true result means no new stream has to be opened
    private boolean startImplFromCache(Context context, final Bundle launchBundle) {
        // Either returns false or takes the cached bundle through a license check and then a
        // launchStream call. ForceCloseException and AcsPlayerException propagate out of this
        // method; any other exception is logged and turns into false, so the caller falls back to
        // a fresh stream.
        try {
            long begin = System.currentTimeMillis();
            String packages = launchBundle.getString("pkgName");
            boolean isLaunchSuccessFromCache = false;
            // The cache is keyed by phone id. When the launch bundle has no "userPhoneId",
            // "userId" is used in its place.
            String userId = launchBundle.getString("userPhoneId");
            if (TextUtils.isEmpty(userId))
                userId = launchBundle.getString("userId");
            Log.info("PlayerLauncher", "startImplFromCache userPhoneId = " + userId);
            boolean isExist = PlayerLicenseCache.getInstance().checkIsExistLicense(packages, userId);
            Log.info("PlayerLauncher", "AndyFlow PlayerLicenseCache isExist = " + isExist);
            if (isExist) {
                // Duplicate cached bundles make the cache unusable for this launch, so the step is
                // traced as LAUNCH_CACHE_FAILED with code 400 and the normal path is taken
                // instead.
                boolean hasDuplicate = PlayerLicenseCache.getInstance().hasDuplicateBundles();
                Log.info("PlayerLauncher", "PlayerLicenseCache hasDuplicate = " + hasDuplicate);
                if (hasDuplicate) {
                    Log.info("PlayerLauncher", " PlayerLicenseCache hasDuplicateBundles ");
                    ElkCpcStreamTracer.getInstance().markStep(StreamingSteps.LAUNCH_CACHE_FAILED, launchBundle, 400, "hasDuplicateBundles");
                    return false;
                }
                Bundle cachedBundle = PlayerLicenseCache.getInstance().getBundleFromCache(userId);
                if (null == cachedBundle) {
                    return false;
                } else {
                    // The cached entries are copied into a fresh Bundle, so the per-launch values
                    // below are written to the copy rather than to cachedBundle itself.
                    Bundle newBundle = new Bundle();
                    newBundle.putAll(cachedBundle);
                    // Tokens are merged first. Only after that are the trace ids, bind status and
                    // the guaji fields of the current launch laid over the cached values, so they
                    // are never the stale cached ones.
                    mergeAuthAndCache(launchBundle, newBundle);
                    newBundle.putString("traceCode", launchBundle.getString("traceCode"));
                    newBundle.putString("traceId", launchBundle.getString("traceId"));
                    newBundle.putString("clientGroupCode", launchBundle.getString("clientGroupCode"));
                    newBundle.putLong("traceCostTime", launchBundle.getLong("traceCostTime"));
                    // A cache launch is never delayed, whatever delay value the cached bundle
                    // held.
                    newBundle.putLong("launchDelayed", 0);
                    newBundle.putInt("bindStatus", launchBundle.getInt("bindStatus"));
                    newBundle.putInt("guajiModeStatus", launchBundle.getInt("guajiModeStatus"));
                    newBundle.putString("guajiModePkgName", launchBundle.getString("guajiModePkgName"));
                    // Config values are copied only when non-empty, so an empty "config" or
                    // "config_pkg_name" in the launch bundle keeps the cached one.
                    if (!TextUtils.isEmpty(launchBundle.getString("config")))
                        newBundle.putString("config", launchBundle.getString("config"));
                    if (!TextUtils.isEmpty(launchBundle.getString("config_pkg_name")))
                        newBundle.putString("config_pkg_name", launchBundle.getString("config_pkg_name"));

                    boolean isSuccess = false;
                    // CPC path: the client API's startStreaming decides whether the cached phone
                    // can still be streamed to, and no separate license call is made.
                    if (CloudAppClientInternal.Flags.IS_CPC_API) {
                        LaunchCost.traceCostInPartKey(launchBundle, "http_check_phone_status_begin_cpc");
                        // Caller type 1 marks this startStreaming call as coming from the cache
                        // path. startImpl passes 0.
                        newBundle.putInt("startStreamingFlowCallerType", 1); // caller from cache
                        isLaunchSuccessFromCache = ApiManager.getInstance().getClientApi().startStreaming(newBundle);
                        Log.info("PlayerLauncher", "startImplFromCache isLaunchSuccessFromCache = " + isLaunchSuccessFromCache);
                        LaunchCost.traceCostInPartKey(launchBundle, "http_check_phone_status_end_cpc");
                        // The cloud-app apply request runs only after startStreaming succeeded,
                        // and only for the cloudapp and cloudgame types.
                        if (isLaunchSuccessFromCache && (isCloudAppMode() || isCloudGameMode())) {
                            appApplyForCloudApp(launchBundle, 1); // caller from cache
                        }
                        isSuccess = isLaunchSuccessFromCache;
                    } else {
                        // HTTP path: the result code decides both values. Code 0 gives cache=true
                        // and success=true, so the stream launches. Code 1 (refused, with the
                        // error already shown) gives cache=true and success=false, so nothing
                        // launches and no fresh stream is opened either. Code -1 gives
                        // false/false, so launch falls back to autostream.
                        int code = requestHttpLicenseVerify(context, newBundle, 0);// caller from cache
                        Log.warn("PlayerLauncher", "requestHttpLicenseVerify resp code  " + code);
                        LaunchCost.traceCostInPartKey(launchBundle, "http_check_license");
                        isLaunchSuccessFromCache = code != -1;
                        isSuccess = isLaunchSuccessFromCache && code == 0;
                    }

                    Log.warn("PlayerLauncher", "AndyFlow startStreamingFlow resp  " + isSuccess);
                    LaunchCost.traceCostInPartKey(launchBundle, "http_check_license");
                    // The stream is launched only after a positive check. Otherwise the method
                    // returns the flag computed above unchanged.
                    if (isSuccess) {
                        Log.warn("PlayerLauncher", "callSuperLaunch " + newBundle.keySet());
                        // Cached port maps are applied and the client options are set with the
                        // cache flag true before launchStream reads the bundle.
                        PortsHelper.applyCachedPortmaps(newBundle);
                        CloudAppClientInternal.setClient2CloudOptions(newBundle, true);
                        // The launchStream result overwrites the flag, so a failed stream start
                        // makes launch fall back to startImpl.
                        isLaunchSuccessFromCache = AcsPlayerService.getInstance().launchStream(newBundle);
                        Log.info("PlayerLauncher", "===> getPlayerLicenseVerify callSuperLaunch result = " + isLaunchSuccessFromCache);
                        if (isLaunchSuccessFromCache) {
                            // Only a started stream makes the merged bundle the current request
                            // and refreshes the stored license for this user.
                            RequestRouter.getCurrentRequest().putBundle(newBundle);
                            LaunchCost.traceCostInPartKey(launchBundle, "call_acs_player_launch_by_cache");
                            PlayerLicenseCache.getInstance().updateUserLicense(launchBundle, newBundle);
                        }
                    }
                    long etart = System.currentTimeMillis();
                    Log.info("PlayerLauncher", String.format("[trace] For Cache endConnect is %s , cost is %s ", etart, (etart - begin)));
                    return isLaunchSuccessFromCache;
                }
            }
        } catch (Exception e) {
            Log.info("PlayerLauncher", "startImplFromCache error " + e.getMessage());
            // These two exception types carry error codes that launch's catch block reports. All
            // other exceptions are swallowed here.
            if (e instanceof ForceCloseException || e instanceof AcsPlayerException) throw e;
        }
        return false;
    }


    /**
     * Wraps the upload to the current request and the AliTracer call in one Runnable handed to
     * StreamSdkO.StreamSdkQ().StreamSdkQ. Exceptions inside the task are printed and dropped.
     */
    public void uploadBehaviorInfo(JSONObject traceInfo) {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestRouter.getCurrentRequest().uploadTraceBehaviorInfo(com.cylara.utils.StreamSdkQ.StreamSdkQ(), traceInfo);
                    AliTracer.getInstance().trace(traceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the game config as an "onUpdateCpConfig" action event, with the config Base64-encoded
     * from the platform default charset and NO_WRAP so it has no line breaks. A null bundle, an
     * empty config or any JSON error sends nothing.
     */
    public void sendGameConfigToCloud(Bundle bundle) {
        if (bundle != null) {
            try {
                Log.info("PlayerLauncher", "sendGameConfigToCloud " + CloudAppClientInternal.cloudType + ", " + bundle.keySet());
                // For the telribex cloud type the target package must come from "config_pkg_name".
                // For every other type the event is sent only when the launch used the cache, and
                // it targets "pkgName".
                if ("telribex".equals(CloudAppClientInternal.cloudType)) {
                    String pkg = bundle.getString("config_pkg_name", "");
                    Log.info("PlayerLauncher", "telribex CLOUD_APP_KEY_CONFIG_PKG values " + pkg);
                    if (!TextUtils.isEmpty(pkg)) {
                        String config = bundle.getString("config", "");
                        if (!TextUtils.isEmpty(config)) {
                            Log.info("PlayerLauncher", "telribex sendGameConfigToCloud exec ");
                            JSONObject object = new JSONObject();
                            object.put("pkg", pkg);
                            String encodeStr = android.util.Base64.encodeToString(config.getBytes(), android.util.Base64.NO_WRAP);
                            object.put("_cp_config", encodeStr);
                            CloudAppClient.sendActionEvent("onUpdateCpConfig", object);
                        }
                    }
                } else {
                    // launch sets "cacheLaunch" after the cache attempt, so a bundle read before
                    // that point always takes the no-send branch.
                    if (bundle.getBoolean("cacheLaunch", false)) {
                        String config = bundle.getString("config", "");
                        if (!TextUtils.isEmpty(config)) {
                            Log.info("PlayerLauncher", "cloudapp sendGameConfigToCloud exec ");
                            JSONObject object = new JSONObject();
                            object.put("pkg", bundle.getString("pkgName"));
                            String encodeStr = android.util.Base64.encodeToString(config.getBytes(), android.util.Base64.NO_WRAP);
                            object.put("_cp_config", encodeStr);
                            CloudAppClient.sendActionEvent("onUpdateCpConfig", object);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * First attempt uses count 0, and the retry limit and interval come from SdkInitConfig.
     */
    private boolean launchWithRetry(final Context context, final Bundle bundle) {
        return startImpl(context, bundle, 0,
                SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount, SdkInitConfig.getConfigItem().httpApiFailRetryInterval);
    }

    /**
     * Copies "roomSession" from the current request bundle, defaulting to an empty string, and
     * then adds the device details through Utils.fillDeviceInfo.
     */
    public void putRoomSession(Bundle launchBundle) {
        launchBundle.putString("roomSession", RequestRouter.getCurrentRequest().getBundle().getString("roomSession", ""));
        Utils.fillDeviceInfo(launchBundle);
    }

    /**
     * Always returns true as soon as the task is queued. The outcome comes later, through
     * AcsPlayerService: a launched stream, reportErrorRes or sendTermination. executor must
     * already exist, which getInstance guarantees.
     */
    public boolean launch(final Bundle launchBundle) {
        Log.info("PlayerLauncher", "AndyFlow [trace] launch begin " + launchBundle.keySet());
        // All network work runs on the executor thread, so the Thread.sleep calls and blocking
        // HTTP calls below never run on the calling thread.
        launchFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
                    long start = System.currentTimeMillis();
                    launchMillis = start;
                    String method = launchBundle.getString("method");
                    cloudModeType = launchBundle.getString("cloud_type");
                    Log.error("PlayerLauncher", "[trace] cost time [start --> launch]  "
                                    + (launchMillis - startMillis) + "ms");
                    // Marks the "launch" point in the bundle's cost trace. The later
                    // traceCostInPartKey keys measure from here onward.
                    LaunchCost.traceCostInPartKey(launchBundle, "launch");
                    setIdleTimeout(launchBundle);
                    // A null listener is passed, so the result of the language download is not
                    // used by this task.
                    LanguageConfig.reqDownloadI18LanguageCfg(null);

                    boolean isEnableCallInstallBlackList = SdkInitConfig.getConfigItem().isEnableCallInstallBlackList;
                    Log.info("PlayerLauncher", "launch isEnableCallInstallBlackList = "
                                    + isEnableCallInstallBlackList + ", mCurLaunchCloudModeType " + cloudModeType);
                    // The install black list is fetched when the config enables it, or always in
                    // telribex mode, which is why cloudModeType has to be set first.
                    if (isEnableCallInstallBlackList || isTelriBexMode()) {
                        InstallBlackConfig.requestInstallBlackList(launchBundle);
                    }

                    if ("join".equals(method)) {
                        Log.info("PlayerLauncher", "launch with JOIN ");
                        // Join sets the secret key before joinImpl, which does its own request
                        // preparation.
                        Utils.setSecretKey(launchBundle.getString("secretKey"));
                        joinImpl(context, launchBundle);
                    } else if ("start".equals(method)) {
                        Log.info("PlayerLauncher", "launch with START ");
                        // Clears any earlier stop request and keeps a copy of the launch bundle on
                        // the player service before any network step.
                        AcsPlayerService.getInstance().setStopFlag(false);
                        AcsPlayerService.getInstance().requestBundle = new Bundle(launchBundle);
                        // Must run before the cache attempt: it can remove the cached license when
                        // the phone's mode or share status changed, and then startImplFromCache
                        // finds nothing to reuse.
                        checkIsCloudModeInteraction(launchBundle);

                        Log.info("PlayerLauncher", "[trace] =========== launch from cache begin =========");
                        boolean isLaunchSuccessFromCache = startImplFromCache(context, launchBundle);
                        Log.info("PlayerLauncher", "[trace] launch isLaunchFromCacheSuccess = " + isLaunchSuccessFromCache);
                        // The cache result is recorded in both bundles because
                        // sendGameConfigToCloud reads "cacheLaunch" later from whichever bundle it
                        // is given.
                        launchBundle.putBoolean("cacheLaunch", isLaunchSuccessFromCache);
                        if (RequestRouter.getCurrentRequest().getBundle() != null) {
                            RequestRouter.getCurrentRequest().getBundle().putBoolean("cacheLaunch", isLaunchSuccessFromCache);
                        }

                        // Time from task start to the end of the cache attempt, reported with the
                        // LAUNCH_CACHE trace step.
                        long costfcache = System.currentTimeMillis() - start;
                        Log.error("PlayerLauncher", "[trace] cost time [launch --> startFromCache]  "
                                + (System.currentTimeMillis() - start) + "ms");
                        try {
                            // Reporting failures are caught here so that they cannot stop the
                            // fallback launch below.
                            TraceReporter.getInstance().report(launchBundle, "launch", isLaunchSuccessFromCache ? 1 : 0, "isLaunchCacheSuccess " + isLaunchSuccessFromCache);
                            ElkCpcStreamTracer.getInstance().markStep(StreamingSteps.LAUNCH_CACHE, launchBundle, 200, "CacheLaunch " + isLaunchSuccessFromCache, costfcache);
                        } catch (Exception e) {
                            Log.error("PlayerLauncher", "report ELK error " + e.getMessage());
                        }

                        Log.info("PlayerLauncher", "[trace] =========== launch from cache end ========= ");
                        if (!isLaunchSuccessFromCache) {
                            // A failed cache attempt removes the cached license, so the next
                            // launch does not try the same entry again.
                            PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                            Log.info("PlayerLauncher", "trace launch go openstream " + launchBundle.keySet());
                            Log.info("PlayerLauncher", "IS_CPC_API " + CloudAppClientInternal.Flags.IS_CPC_API);
                            if (!CloudAppClientInternal.Flags.IS_CPC_API) {
                                boolean isFromDoRetry = launchBundle.getBoolean("retry", false);
                                // A retried HTTP launch refreshes the auth token first and then
                                // clears "retry", so a later fallback in the same bundle takes the
                                // secret-key branch.
                                if (isFromDoRetry) {
                                    try {
                                        Log.info("PlayerLauncher", "launch go autostream isFromDoRetry need update authToken first ");
                                        RequestRouter.getCurrentRequest().getAuthToken(com.cylara.utils.StreamSdkQ.StreamSdkQ(), launchBundle);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    launchBundle.putBoolean("retry", false);
                                } else {
                                    Utils.setSecretKey(launchBundle.getString("secretKey"));
                                }
                            } else {
                                Log.info("PlayerLauncher", " use cpc api");
                            }
                            // The result is not checked here: failures inside startImpl arrive as
                            // exceptions and are handled by the catch block below.
                            launchWithRetry(context, launchBundle);
                        }
                    } else if ("share".equals(method)) {
                        Log.info("PlayerLauncher", "launch with SHARE ");
                        boolean success = shareStart(context, launchBundle);
                        if (success) {
                            try {
                                // Waits 2 seconds after a successful share before the control
                                // grant is requested.
                                Thread.sleep(2000);
                                String permissions = launchBundle.getString("permissions", "");
                                // Any permission string containing "control" is narrowed to
                                // exactly "control" before the room-right grant. For example,
                                // "view,control" becomes "control".
                                if (!TextUtils.isEmpty(permissions) && permissions.contains("control")) {
                                    launchBundle.putString("permissions", "control");
                                    CloudAppClient.roomRightGrant(launchBundle, new IRequestListener() {
                                        @Override
                                        public void onError(String errMsg) {
                                            Log.info("PlayerLauncher", "roomRightGrant onError" + errMsg);
                                        }

                                        @Override
                                        public void onSuccess(String resp) {
                                            Log.info("PlayerLauncher", "roomRightGrant onSuccess" + resp);
                                        }
                                    });
                                }
                            } catch (InterruptedException interruptedException) {
                                interruptedException.printStackTrace();
                            }
                        }
                    } else if ("direct".equals(method)) {
                        Log.info("PlayerLauncher", "launch with DIRECT ");
                        RequestRouter.getCurrentRequest().putBundle(launchBundle);
                        SpUtils.addUserPhoneInfo(launchBundle.getString("userPhoneId"),
                                launchBundle.getString("address"),
                                launchBundle.getInt("aport"),
                                launchBundle.getString("deviceId"));
                        // Direct launch skips every HTTP step and the cache: the bundle must
                        // already hold the address, port and device id that were just recorded for
                        // the phone.
                        boolean success = AcsPlayerService.getInstance().launchStream(launchBundle);
                        Log.error("PlayerLauncher", "DIRECT callSuperLaunch " + success);
                    } else {
                        // Any other method value, null included, is reported as invalid parameters
                        // with code -1000.
                        AcsPlayerService.getInstance().reportErrorRes(-1000, R.string.invalid_params);
                    }
                } catch (Exception e) {
                    Log.error("PlayerLauncher", "launch error " + e.getMessage());
                    // The player is told to terminate first. The trace markers below are best
                    // effort and have their own catch block.
                    AcsPlayerService.getInstance().sendTermination(e);
                    try {
                        // Force-close and player exceptions give their own error code and request
                        // details to the START_IMPL_EXCEPTION step. Any other exception is
                        // reported with code 400 and only its message.
                        if (e instanceof ForceCloseException) {
                            Bundle other = new Bundle(launchBundle);
                            other.putString("request_info", ((ForceCloseException) e).getExpContent());
                            ElkCpcStreamTracer.getInstance().markStep(StreamingSteps.START_IMPL_EXCEPTION, other, ((ForceCloseException) e).getErrCode(), e.getMessage());
                        } else if (e instanceof AcsPlayerException) {
                            String request = BaseElkTracer.requestToJson(((AcsPlayerException) e).getRequestUrl(), ((AcsPlayerException) e).getRequestHeaders(), ((AcsPlayerException) e).getRequestBody());
                            Bundle other = new Bundle(launchBundle);
                            other.putString("request_info", request);
                            ElkCpcStreamTracer.getInstance().markStep(StreamingSteps.START_IMPL_EXCEPTION, other, ((AcsPlayerException) e).getCode(), e.getMessage());
                        } else {
                            ElkCpcStreamTracer.getInstance().markStep(StreamingSteps.START_IMPL_EXCEPTION, launchBundle, 400, e.getMessage());
                        }
                    } catch (Exception exception) {
                        Log.info("PlayerLauncher", "launch elk report error " + exception.getMessage());
                    }
                }
            }
        });
        return true;
    }


    /**
     * Builds a hang-up request from the tokens, package and user of the current request, with the
     * time in seconds as a string. On error the callback gets the message, or, when no callback is
     * given, 5021015 is dispatched as a global failure; both outcomes are traced.
     */
    public void setAfkTime(int second, int code, final IRequestListener callback) {

        final Bundle bundle = new Bundle();
        Bundle sdkBundle = RequestRouter.getCurrentRequest().getBundle();
        bundle.putString("accessToken", sdkBundle.getString("accessToken"));
        bundle.putString("secretKey", sdkBundle.getString("secretKey"));

        String pkgName = sdkBundle.getString("pkgName");
        // An empty package or "android" is replaced by "qcom.android" before it is sent.
        if (TextUtils.isEmpty(pkgName) || "android".equals(pkgName)) {
            pkgName = "qcom.android";
        }
        bundle.putString("pkg", pkgName);
        String userPhoneId = sdkBundle.getString("userPhoneId");
        // Same phone-id fallback as the cache lookup: "userId" is used when "userPhoneId" is
        // empty.
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = sdkBundle.getString("userId");
        }
        bundle.putString("userPhoneId", userPhoneId);
        bundle.putString("userId", sdkBundle.getString("userId"));
        bundle.putString("hangUpTime", String.valueOf(second));
        RequestHelper.setAFKTime(bundle, new IRequestListener() {
            @Override
            public void onError(String resp) {
                Log.info("PlayerLauncher", "========setAFKTime onError  retry max callback fail========");
                if (callback != null) {
                    callback.onError(resp);
                } else {
                    CloudAppClientInternal.dispatchFailure(5021015, resp);
                }

                TraceReporter.getInstance().report(bundle, "setAFKTime", 5021015L, "onError seconds =" + second);
            }

            @Override
            public void onSuccess(String info) {
                Log.info("PlayerLauncher", "========setAFKTime onSuccess========" + info);
                if (callback != null) callback.onSuccess(info);
                TraceReporter.getInstance().report(bundle, "setAFKTime", 200L, "onSuccess seconds =" + second);
            }
        });
    }

    /**
     * Resets the shared retry state kept by RetryHelper.
     */
    public void resetRetry() {
        RetryHelper.getInstance().reset();

    }


    public IRequest getRequest() {
        return RequestRouter.getCurrentRequest();
    }

    @SneakyThrows
    private boolean checkPhoneInfoWithRetry(Bundle bundle, int count, int maxCount, long interval) {
        try {
            Log.info("PlayerLauncher", "reqCheckPhoneInfo start retryCount " + count + ", maxCount " + maxCount);
            boolean isNotSameMode = HttpApiDispatch.reqCheckPhoneInfo(bundle);
            Log.info("PlayerLauncher", "reqCheckPhoneInfo end retryCount " + count + ", maxCount " + maxCount + ", isNotSameMode = " + isNotSameMode);
            return isNotSameMode;
        } catch (Exception e) {
            Log.error("PlayerLauncher", "reqCheckPhoneInfo error: " + e.getMessage());
            // A force close is never retried.
            if (e instanceof ForceCloseException) throw e;
            if (-1 == count || count >= maxCount) {
                throw new AcsPlayerException(5021204,
                        com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_getphoneinfo_failed), e.getMessage());
            }
            count++;
            Thread.sleep(interval);
            Log.info("PlayerLauncher", String.format("looping  reqCheckPhoneInfo count is %d maxCount is %d", count, maxCount));
            return checkPhoneInfoWithRetry(bundle, count, maxCount, interval);
        }
    }

    public Bundle getRequestBundle() {
        return RequestRouter.getCurrentRequest().getBundle();
    }

    /**
     * Double-checked locking creates the singleton once. The executor check runs on every call and
     * outside the lock, so a pool shut down by cancel() is replaced by a new cached pool the next
     * time getInstance is called.
     */
    public static PlayerLauncher getInstance() {
        if (instance == null) {
            synchronized (PlayerLauncher.class) {
                if (instance == null) {
                    instance = new PlayerLauncher();
                }
            }
        }
        if (executor == null || executor.isTerminated() || executor.isShutdown())
            executor = Executors.newCachedThreadPool();
        return instance;
    }

    /**
     * Copies "pkgName" to "pkgs" and stores the bundle as the current request before any API call.
     * When "useQueue" is false it first runs the streaming APIs; when the key is absent or true it
     * goes straight to launchStream with whatever bundle the current request holds. Retries follow
     * the same count and maxCount rule as checkPhoneInfoWithRetry, with error 5021207 after the
     * last attempt.
     */
    @SneakyThrows
    private boolean startImpl(final Context context, final Bundle bundle, int count, int maxCount, long interval) {
        try {
            Log.info("PlayerLauncher", "AndyFlow [trace] startImpl retryCount " + count);
            LaunchCost.traceCostInPartKey(bundle, "http_autostream_begin");
            String pkgNames = bundle.getString("pkgName");
            bundle.putString("pkgs", pkgNames);
            RequestRouter.getCurrentRequest().putBundle(bundle);
            if (!bundle.getBoolean("useQueue", true)) {
                if (CloudAppClientInternal.Flags.IS_CPC_API) {
                    LaunchCost.traceCostInPartKey(bundle, "http_check_phone_status_begin_cpc");
                    bundle.putInt("startStreamingFlowCallerType", 0); // caller from normal
                    // Caller type 0 marks a normal, non-cache call to startStreaming.
                    boolean isSuccess = ApiManager.getInstance().getClientApi().startStreaming(bundle);
                    LaunchCost.traceCostInPartKey(bundle, "http_check_phone_status_end_cpc");
                    Log.info("PlayerLauncher", "AndyFlow startImpl invoke startStreamingFlow isSuccess " + isSuccess);
                    if (!isSuccess) {
                        if (-1 == count || count >= maxCount) {
                            throw new AcsPlayerException(5021207, Utils.getLocalizedString(String.valueOf(5021207), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_api_msg_phone_status_error)));
                        }
                        count++;
                        Thread.sleep(interval);
                        Log.info("PlayerLauncher", String.format("startStreamingFlow return false and then looping startImpl count is %d maxCount is %d", count, maxCount));
                        // A retry repeats the whole method, including the putBundle and the pkgs
                        // copy. The mutated bundle is passed back in.
                        return startImpl(context, bundle, count, maxCount, interval);
                    }


                    // Same cloud-app apply step as the cache path, with caller type 0. Its result
                    // does not stop the launch.
                    if (isCloudAppMode() || isCloudGameMode()) {
                        appApplyForCloudApp(bundle, 0);
                    }

                    LaunchCost.traceCostInPartKey(bundle, "http_openstreaming_begin_cpc");
                    ApiManager.getInstance().getClientApi().requestOpenStreaming(bundle);
                    LaunchCost.traceCostInPartKey(bundle, "http_openstreaming_end_cpc");
                    // The bundle is stored again after requestOpenStreaming, which may have added
                    // fields to it, so that launchStream below reads the updated values.
                    RequestRouter.getCurrentRequest().putBundle(bundle);
                } else {
                    // HTTP path: the router is prepared and the current request is started, and
                    // launchStream then reads that request's bundle.
                    RequestRouter.prepare(context);
                    RequestRouter.getCurrentRequest().start(context);
                }
            }

            long begin = System.currentTimeMillis();
            Log.info("PlayerLauncher", "startImpl startConnect  begin = " + begin);
            LaunchCost.traceCostInPartKey(bundle, "http_autostream_end");
            // The client options are set with the cache flag false, unlike the cache path, before
            // the stream launches.
            CloudAppClientInternal.setClient2CloudOptions(bundle, false);
            boolean isLaunchSuccess = AcsPlayerService.getInstance().launchStream(RequestRouter.getCurrentRequest().getBundle());
            long etart = System.currentTimeMillis();
            Log.info("PlayerLauncher", String.format("startImpl endConnect is %s ,  retry count %s ，cost is %s ", etart, RetryHelper.getInstance().getRetryCount(), (etart - begin)));
            LaunchCost.traceCostInPartKey(bundle, "call_acs_player_launch_autostream");
            return isLaunchSuccess;
        } catch (Exception e) {
            Log.info("PlayerLauncher", "startImpl Exception " + e.getMessage());
            throw e;
        }
    }

    /**
     * Process-wide flag kept only through setCloudEnabled, with no link to any launch state.
     */
    public static boolean isCloudEnabled() {
        return cloudEnabled;
    }


    public static boolean cloudEnabled;

    public static void setCloudEnabled(boolean enabled) {
        cloudEnabled = enabled;
    }

    /**
     * Only delegates to onStop, whose body is empty.
     */
    public void stop() {
        onStop();
    }

    public void onStop() {
    }

    /**
     * True only when the current launch's cloud_type is exactly "cloudapp".
     */
    public boolean isCloudAppMode() {
        Log.info("PlayerLauncher", "isLaunchUseCloudAppMode mCurLaunchCloudModeType " + cloudModeType);
        return (!TextUtils.isEmpty(cloudModeType) && "cloudapp".equals(cloudModeType));
    }

    public boolean isCloudGameMode() {
        Log.info("PlayerLauncher", "isLaunchUseCloudGameMode mCurLaunchCloudModeType " + cloudModeType);
        return (!TextUtils.isEmpty(cloudModeType) && "cloudgame".equals(cloudModeType));
    }

    public boolean isTelriBexMode() {
        Log.info("PlayerLauncher", "isLaunchUseTelriBexMode mCurLaunchCloudModeType " + cloudModeType);
        return (!TextUtils.isEmpty(cloudModeType) && "telribex".equals(cloudModeType));
    }

    /**
     * Sends the apply request only for cloudapp and cloudgame launches, and returns whether it
     * produced a non-empty result. Any case that needs no request returns true.
     */
    private boolean appApplyForCloudApp(final Bundle launchBundle, int callerType) {
        if (isCloudAppMode() || isCloudGameMode()) {
            int guajiModeStatus = launchBundle.getInt("guajiModeStatus");
            String guajiModePkgName = launchBundle.getString("guajiModePkgName");
            String startFromPkg = launchBundle.getString("pkgName");
            boolean isStartFromPkgInGuajiPkgList = false;
            // A null or empty pkgName never counts as the guaji package.
            if (!TextUtils.isEmpty(startFromPkg) && startFromPkg.equals(guajiModePkgName)) {
                isStartFromPkgInGuajiPkgList = true;
            }

            boolean isEnableModeInteraction = launchBundle.getBoolean("enable_mode_interaction");
            boolean isErr1104RetryGoAppApply = launchBundle.getBoolean("enableRetryGoAppApply");
            boolean isGoAppApply = false;
            // The request is skipped only when all four hold: guajiModeStatus is 1, the launched
            // package equals guajiModePkgName, mode interaction is off and no retry flag is set.
            // For example, status 1 with the same package and both flags false skips it, while
            // status 0 always sends.
            if (guajiModeStatus != 1 || !isStartFromPkgInGuajiPkgList || isEnableModeInteraction || isErr1104RetryGoAppApply) {
                isGoAppApply = true;
            }

            Log.info("PlayerLauncher", "AndyFlow startAppApplyForCloudApp phone/info "
                    + "guajiModeStatus " + guajiModeStatus
                    + ", guajiModePkgName " + guajiModePkgName
                    + ", startFromPkg " + startFromPkg
                    + ", isSameGuajiPkg " + isStartFromPkgInGuajiPkgList
                    + ", isEnableModeInteraction " + isEnableModeInteraction
                    + ", isErr1104RetryGoAppApply " + isErr1104RetryGoAppApply
                    + ", fromTag  " + callerType
                    + ", isGoAppApply " + isGoAppApply);

            if (isGoAppApply) {
                // Caller type 1 is traced as a cache start. Any other value is traced as a normal
                // start, together with the guaji package and status.
                String callerStr = callerType == 1 ? "startFromCache" : "startFromNormal guajiModePkgName = " + guajiModePkgName + ", guajiModeStatus = " + guajiModeStatus;
                TraceReporter.getInstance().report(launchBundle, "requestApplyCloudApp", callerType, callerStr);
                LaunchCost.traceCostInPartKey(launchBundle, "http_req_cloudapp_begin_cpc");
                String result = ApiManager.getInstance().getClientApi().requestApplyCloudApp(launchBundle);
                Log.info("PlayerLauncher", "startAppApplyForCloudApp result " + (!TextUtils.isEmpty(result)));
                LaunchCost.traceCostInPartKey(launchBundle, "http_req_cloudapp_end_cpc");
                return !TextUtils.isEmpty(result);
            }
        }

        return true;
    }

    /**
     * newBundle is the incoming launch bundle and oldCacheBundle the copy of the cached one; the
     * copy receives the tokens to use. Afterwards the cache is updated from the pair.
     */
    private void mergeAuthAndCache(Bundle newBundle, Bundle oldCacheBundle) {
        // With auth tokens, the current request bundle is replaced by the cached values so that
        // getAuthToken refreshes the tokens of the cached session, and the launch's own access
        // token is kept as "originalAccessToken".
        if (Utils.useAuthToken(newBundle)) {
            try {
                Bundle requestBundle = RequestRouter.getCurrentRequest().getBundle();
                if (null != requestBundle) {
                    // clear() empties the shared current request bundle, so anything else that
                    // holds this bundle sees only the cached entries from here on.
                    requestBundle.clear();
                    requestBundle.putAll(oldCacheBundle);
                } else {
                    requestBundle = oldCacheBundle;
                }
                requestBundle.putString("originalAccessToken", newBundle.getString("accessToken"));
                RequestRouter.getCurrentRequest().getAuthToken(com.cylara.utils.StreamSdkQ.StreamSdkQ());
                oldCacheBundle.putString("originalAccessToken", newBundle.getString("accessToken"));
                // The token and secret key refreshed by getAuthToken are read back from the
                // request bundle into the copy. A failure is printed and leaves the copy with its
                // cached tokens.
                oldCacheBundle.putString("accessToken", requestBundle.getString("accessToken"));
                oldCacheBundle.putString("secretKey", requestBundle.getString("secretKey"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without auth tokens, the launch bundle's token and secret key simply overwrite the
            // cached ones.
            oldCacheBundle.putString("accessToken", newBundle.getString("accessToken"));
            oldCacheBundle.putString("secretKey", newBundle.getString("secretKey"));
        }
        PlayerLicenseCache.getInstance().updateUserLicense(newBundle, oldCacheBundle);
    }

    /**
     * Runs only on the CPC path and when "modeInteraction" is absent or true. It writes the
     * phone-info result into "enable_mode_interaction", which appApplyForCloudApp reads later.
     */
    private void checkIsCloudModeInteraction(Bundle launchBundle) {
        boolean enableInteractive = launchBundle.getBoolean("modeInteraction", true);
        Log.info("PlayerLauncher", "--- checkIsCloudModeInteraction enableInteractive = " + enableInteractive);
        if (CloudAppClientInternal.Flags.IS_CPC_API && enableInteractive) {
            // Reset to false before the check, so the key already holds false when
            // checkPhoneInfoWithRetry reads the bundle.
            launchBundle.putBoolean("enable_mode_interaction", false);
            LaunchCost.traceCostInPartKey(launchBundle, "http_check_phone_info_begin_cpc");
            boolean isNotSameMode = checkPhoneInfoWithRetry(launchBundle, 0,
                    SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount,
                    SdkInitConfig.getConfigItem().httpApiFailRetryInterval);

            Log.info("PlayerLauncher", "--- End of reqCheckPhoneInfo phone/info---" + " isNotSameMode = " + isNotSameMode);
            if (isNotSameMode) {
                // 存在缓存,且缓存有deviceId,但是请求中没有,则替换成缓存deviceId
                boolean isHasCacheFromUplayer = PlayerLicenseCache.getInstance().isHasCacheByUserPhoneId(launchBundle.getString("userPhoneId"));
                // The device id is taken from the cache only when the request has none and the
                // cached bundle has a non-empty one.
                if (Utils.isBundleValueEmpty(launchBundle, "deviceId") && isHasCacheFromUplayer) {
                    Bundle bundle = PlayerLicenseCache.getInstance().getBundleFromCache(launchBundle.getString("userPhoneId"));
                    if (null != bundle && !Utils.isBundleValueEmpty(bundle, "deviceId")) {
                        launchBundle.putString("deviceId", bundle.getString("deviceId"));
                        Log.info("PlayerLauncher", "phone/info result is the mode has been changed and the deviceId is NULL from upLayer, so replace it by cache");
                    }
                }

                // A changed mode always discards the cached license, even when its device id was
                // just borrowed.
                PlayerLicenseCache.getInstance().removeLicense(launchBundle);
            } else {
                // The same mode still discards the cache when the share status differs, with a
                // missing key read as 0. For example, a request with shareStatus 1 against a
                // cached 0 removes the license.
                int shareStatus = launchBundle.getInt("shareStatus", 0);
                Log.info("PlayerLauncher", "checkIsCloudModeInteraction shareStatus = " + shareStatus);
                Bundle cacheBundle = PlayerLicenseCache.getInstance().getBundleFromCache(launchBundle.getString("userPhoneId"));
                if (cacheBundle != null && shareStatus != cacheBundle.getInt("shareStatus", 0)) {
                    Log.info("PlayerLauncher", "shareStatus is the mode has been changed, so clean cache");
                    PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                }
            }

            launchBundle.putBoolean("enable_mode_interaction", isNotSameMode);
            LaunchCost.traceCostInPartKey(launchBundle, "http_check_phone_info_end_cpc");
        }
    }

    /**
     * Reads the stored launch mode from Utils and returns whether Utils treats it as a valid mode.
     */
    public boolean isLaunchModeValid() {
        int mode = Utils.getLaunchMode();
        return Utils.isValidLaunchMode(mode);
    }

    /**
     * Joins an existing session. "pkgs" defaults to "qcom.android", and an optional numeric
     * "playerType" selects the player type before the request joins and the stream launches.
     * Failures return false.
     */
    private boolean joinImpl(final Context context, final Bundle bundle) {
        try {
            if (TextUtils.isEmpty(bundle.getString("pkgs"))) {
                bundle.putString("pkgs", "qcom.android");
            }
            Log.info("PlayerLauncher", "joinImpl " + bundle.keySet());
            String transportMode = bundle.getString("transportMode", "p2p");
            String playerType = bundle.getString("playerType", "-1");
            Log.info("PlayerLauncher", "joinImpl playerType " + playerType);
            try {
                // Only indexes 1 through values().length-1 are applied. The default "-1", index 0
                // and out-of-range values keep the current player type, and a non-numeric string
                // is caught and printed.
                int type = Integer.parseInt(playerType);
                if (type > 0 && type < PlayerType.values().length) {
                    CloudAppClient.setPlayerType(PlayerType.values()[type]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bundle must be stored before prepare and join, which work on the current
            // request.
            RequestRouter.getCurrentRequest().putBundle(bundle);
            RequestRouter.prepare(context);
            RequestRouter.getCurrentRequest().join(context);
            long begin = System.currentTimeMillis();
            Log.info("PlayerLauncher", " joinConnect  begin = " + begin);
            boolean isLaunchSuccess = AcsPlayerService.getInstance().launchStream(RequestRouter.getCurrentRequest().getBundle());
            long etart = System.currentTimeMillis();
            Log.info("PlayerLauncher", String.format("joinConnect is %s ,  retry count %s ，cost is %s ", etart, RetryHelper.getInstance().getRetryCount(), (etart - begin)));
            return isLaunchSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            // InterruptedIOException is treated as a shutdown, which happens when cancel()
            // interrupts the task, so no termination is sent for it.
            if (e instanceof InterruptedIOException) {
                Log.info("PlayerLauncher", "shutdown ，no handle ");
            } else
                AcsPlayerService.getInstance().sendTermination(e);
            return false;
        }
    }

    /**
     * Adds the top CPU-usage processes to traceInfo when SpeedShieldManager reports any, which
     * changes the caller's object, and then uploads it from a Runnable. Errors are printed and
     * dropped.
     */
    public void uploadSudunInfo(final JSONObject traceInfo) {
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                try {
                    String topCpuUsageProcess = SpeedShieldManager.getInstance().getTopCpuUsageProcesses();
                    if (!TextUtils.isEmpty(topCpuUsageProcess)) {
                        traceInfo.put("topCpuUsageProcesses", topCpuUsageProcess);
                    }
                    RequestRouter.getCurrentRequest().uploadTraceSudunInfo(com.cylara.utils.StreamSdkQ.StreamSdkQ(), traceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancel() {
        Log.info("PlayerLauncher", " =====cancel==== " + AcsPlayerService.getInstance().getState());
        // shutdownNow interrupts the running task, and the next getInstance call builds a new
        // pool.
        if (executor != null && !executor.isShutdown()) executor.shutdownNow();
        // Cancels the last submitted launch even when its pool was already shut down.
        if (null != launchFuture) launchFuture.cancel(true);
    }

    private boolean shareStartInCpc(Context context, Bundle share) {
        // prepare receives the caller's bundle, while openShare receives a copy, so changes made
        // by openShare do not reach share.
        CpcStarter.getInstance().prepare(share);
        long begin = System.currentTimeMillis();
        Log.info("PlayerLauncher", " shareStartInCPC  begin = " + begin);
        boolean isShareOpenSuccess = false;
        try {
            isShareOpenSuccess = CpcStarter.getInstance().openShare(context, new Bundle(share));
        } catch (Exception e) {
            e.printStackTrace();
            Log.info("PlayerLauncher", "shareStartInCPC Exception " + e.getMessage());
            // The exception is rethrown so that launch's catch block sends the termination and the
            // trace step.
            throw e;
        }

        Log.info("PlayerLauncher", " shareStartInCPC  isShareOpenSuccess " + isShareOpenSuccess);
        long etart = System.currentTimeMillis();
        Log.info("PlayerLauncher", String.format("shareStartInCPC is %s ,  retry count %s ，cost is %s ", etart, RetryHelper.getInstance().getRetryCount(), (etart - begin)));
        return isShareOpenSuccess;
    }

    private boolean shareStartInSqc(Context context, Bundle share) {
        RequestRouter.getCurrentRequest().putBundle(share);
        // Opens the stream with the bundle's roomSession and config, each defaulting to an empty
        // string, and then launches from the current request bundle.
        RequestRouter.getCurrentRequest().openStreaming(context, share.getString("roomSession", ""), share.getString("config", ""));
        long begin = System.currentTimeMillis();
        Log.info("PlayerLauncher", " shareStartInSQC  begin = " + begin);
        boolean isLaunchSuccess = AcsPlayerService.getInstance().launchStream(RequestRouter.getCurrentRequest().getBundle());
        long etart = System.currentTimeMillis();
        Log.info("PlayerLauncher", String.format("shareStartInSQC is %s ,  retry count %s ，cost is %s ", etart, RetryHelper.getInstance().getRetryCount(), (etart - begin)));
        return isLaunchSuccess;
    }

    private boolean shareStart(final Context context, final Bundle share) {
        LaunchCost.traceCostInPartKey(share, "http_autostream_begin");
        // "pkgName" defaults to "qcom.android" and is copied to "pkgs" before either share path
        // runs.
        String pkgNames = share.getString("pkgName", "qcom.android");
        share.putString("pkgs", pkgNames);
        if (!CloudAppClientInternal.Flags.IS_CPC_API) {
            return shareStartInSqc(context, share);
        }
        return shareStartInCpc(context, share);
    }

    // Returns 0 when the license is usable, 1 when it was refused and an error was shown, -1 to fall back to autostream
    @SneakyThrows
    private int requestHttpLicenseVerify(final Context context, final Bundle newBundle, int callerType) {
        // Sends the device reconnect check and parses the reply as JSON. "result" true gives 0. A
        // "type" of 2 recycles the client, waits 500 ms and reports 5021200 with the server
        // message or a default text. An empty reply or any other reply gives -1. JSON and sleep
        // exceptions propagate through @SneakyThrows.
        Log.info("PlayerLauncher", "[trace] requestHttpLicenseVerify begin ");
        String result = RequestRouter.getCurrentRequest().request(context, newBundle, R.string.api_device_check_reconnect);
        Log.info("PlayerLauncher", "[trace] getPlayerLicenseVerify resp data = " + result);
        // The raw reply is traced as API_REQ_CHECK_PHONE_STATUS with code 200 before it is parsed,
        // whatever its content.
        ElkCpcStreamTracer.getInstance().markStep(StreamingSteps.API_REQ_CHECK_PHONE_STATUS, newBundle, 200,
                "getPlayerLicenseVerify result :: " + result,
                "device/check/reconnect",
                callerType);
        if (!TextUtils.isEmpty(result)) {
            Log.info("PlayerLauncher", " getPlayerLicenseVerify response ok ");
            JSONObject object = new JSONObject(result);
            Log.info("PlayerLauncher", "getPlayerLicenseVerify result " + object.toString());
            if (object.optBoolean("result")) {
                Log.info("PlayerLauncher", " getPlayerLicenseVerify available !!! ");
                return 0;
            } else if (object.optInt("type") == 2) {
                String message = object.optString("msg");
                // An empty "msg" is replaced by the localized connect-error text, so the dialog
                // always shows a message.
                if (TextUtils.isEmpty(message)) {
                    message = com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources().getString(R.string.streamsdk_ui_connect_error);
                }
                Log.info("PlayerLauncher", " getPlayerLicenseVerify unavailable to show dialog ...");
                // The client is recycled before the error is reported, and the 500 ms pause
                // separates the two steps.
                CloudAppClientInternal.recycle();
                Thread.sleep(500);
                AcsPlayerService.getInstance().reportError(5021200, message);
                return 1;
            } else {
                Log.info("PlayerLauncher", " getPlayerLicenseVerify go autostream !!! ");
            }
        }

        return -1;
    }
}
