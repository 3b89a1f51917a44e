/*
 * Exposes a static entry point over the cloud app streaming SDK. Each call checks the init flag
 * and then hands its work to internal helpers, HTTP dispatch, uploaders or the player service.
 * init must run first: until it sets mInitOnce, nearly every method returns at once with an empty,
 * false or zero result. init also stores the callback, environment, domains and tracing IDs that
 * later calls read. A launch goes from start, join, directStart or openSharedDevice through
 * checkIsAlertServiceInfo and a worker domain check before the player is launched. Process-wide
 * state lives in public static fields shared by all callers.
 */
package com.zallevan.client.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.cache.DomainCache;
import com.zallevan.client.config.MachineRegionalConfig;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.launch.MainHandler;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.CacheHelper;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.ConfigHelper;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.player.Rtsa2StreamHelper;
import com.zallevan.client.player.TelriBexMsgHandler;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.client.speedshield.SpeedShieldManager;
import com.zallevan.client.trace.TraceConfig;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.UpLayerTracer;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.trace.TraceType;
import com.zallevan.client.trace.ali.AliTracer;
import com.zallevan.client.trace.logs.ClientLogUploader;
import com.zallevan.client.utils.AppCleaner;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadWsClient;
import com.zallevan.client.utils.upload.ObsUploader;
import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudAppClient ACS
 */
public final class CloudAppClient {

    public static final String TAG = "CloudAppClient";
    /**
     * Storage permission names kept as a public constant. No method shown here reads them.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Set by init from the "serverApiGrayTest" option, which defaults to false. It is logged at
     * init time.
     */
    public static boolean sServerGrayTest;
    /**
     * Default cloud type. init replaces it when the "cloud_type" option is present, and start
     * writes it into any options bundle that lacks its own "cloud_type".
     */
    public static String sCloudType = "telribex";

    /**
     * Forwards the optimize flag, frame rate and bitrate to the Rtsa2StreamHelper singleton. Calls
     * made before init are dropped.
     */
    public static void setRtsa2StreamParams(boolean needOptimize, int frameRate, int bitrate) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Rtsa2StreamHelper.getInstance().setParams(needOptimize, frameRate, bitrate);
    }

    /**
     * Empty body, so the flag has no effect.
     */
    public static void enableShadowVersionProtocol(boolean enable) {
    }

    /**
     * Always records the aspect through Utils, even when need is false. The aspect reaches
     * ExtendHandler only when need is true.
     */
    public static void setSpecifyFrameAspect(boolean need, int aspect) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Utils.setAspectSpecify(aspect);
        if (need) {
            ExtendHandler.setFrameAspect(aspect);
        }
    }

    /**
     * Same as the int overload, except the recorded aspect comes from
     * MediaInfo.translateFrameAspect(width, height). ExtendHandler receives the raw width and
     * height rather than the translated value.
     */
    public static void setSpecifyFrameAspect(boolean need, int width, int height) {

        if (!CloudAppClient.hasInit()) {
            return;
        }
        Utils.setAspectSpecify(MediaInfo.translateFrameAspect(width, height));
        if (need) {
            ExtendHandler.setFrameAspect(width, height);
        }
    }

    /**
     * The wan and userId parameters reach auditRights in swapped order, userId first.
     */
    public static void rightsAudit(String wan, String userId, int result, String msg) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().auditRights(userId, wan, result, msg);
    }

    /**
     * Varargs, so any number of right names can be passed, including none.
     */
    public static void rightsAdd(String userId, String... interactiveRight) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.addRights(userId, interactiveRight);
    }

    public static void rightsCancel(String userId, String... interactiveRight) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.cancelRights(userId, interactiveRight);
    }

    /**
     * As with rightsAudit, userId is passed ahead of wan to the player service.
     */
    public static void rightsApply(String wan, String userId, String msg) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().applyRights(userId, wan, msg);
    }

    /**
     * Passes every given user ID to kickVisitors in one call.
     */
    public static void visitorExit(String... userIds) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().kickVisitors(userIds);
    }

    public static void grantCtrl(int... slots) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(slots);
    }

    public static void acquireCtrl() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkS();
    }

    public static void roomClose() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.closeRoom();
    }

    /**
     * Builds the request on the current request's bundle. It adds "rights" from the caller's
     * "permissions" entry and fills "visitorUid" from that bundle's own "token" entry. A call made
     * before init is dropped and the listener is never notified.
     */
    public static void roomRightGrant(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Bundle params = RequestRouter.getCurrentRequest().getBundle();
        params.putString("rights", request.getString("permissions"));
        params.putString("visitorUid", params.getString("token"));
        HttpApiDispatch.reqRoomRightGrant(params, listener);
    }

    /**
     * Adds the given visitorUid to the current request's bundle and dispatches the refresh through
     * HttpApiDispatch.
     */
    public static void roomRightRefresh(String visitorUid, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Bundle params = RequestRouter.getCurrentRequest().getBundle();
        params.putString("visitorUid", visitorUid);
        HttpApiDispatch.reqRoomRightRefresh(params, listener);
    }

    /**
     * Returns false before init, so a false result does not separate "not started" from "not
     * initialized".
     */
    public static boolean isPlaying() {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        return AcsPlayerService.getInstance().isPlaying();
    }

    /**
     * True once the internal terminal callback has been invoked. Before init it is false.
     */
    public static boolean isTerminated() {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        return CloudAppClientInternal.isTerminalCallbackInvoked();
    }

    /**
     * 禁音
     */
    public static void muteVoice(boolean isMuted) {
        // Also used by bindFragment's default pause and resume handling when the caller supplies
        // no listener.
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Utils.muteVoice(isMuted);
    }

    /**
     * 获取设备唯一标识
     *
     * @return 云手机设备唯一标识
     */
    public static String getDeviceId() {
        // Returns an empty string, not null, when called before init.
        if (!CloudAppClient.hasInit()) {
            return "";
        }
        return Utils.getDeviceId();
    }

    public static void sendInputEvent(byte[] data, int actionType) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.sendInput(data, actionType);
    }

    /**
     * 发送拓展信息到云端
     */
    public static void sendExtMessageToCloud(String message) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.sendHelperMessage(message);
    }

    /**
     * 将信息保存到云端指定的文件中
     *
     * @param message  要保存的信息
     * @param fileName 云端文件名
     */
    public static void saveExtMessageToCloud(final String message, final String fileName) {
        // An empty or null message is logged and ignored. Exceptions from the write or from JSON
        // building are printed and swallowed, so the caller gets no failure signal.
        if (!CloudAppClient.hasInit()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            Log.info(TAG, " message is empty");
            return;
        }
        try {
            // Without the CPC API flag set by useCpcApi, the message is written straight to the
            // named file. Otherwise it is wrapped in an action event.
            if (!CloudAppClientInternal.Flags.IS_CPC_API) {
                CloudAppClientInternal.writeMessageToFile(message, fileName);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("path", fileName);
                // The message bytes use the platform default charset and are Base64-encoded with
                // NO_WRAP, so no line breaks appear. For example, "hi" becomes "aGk=".
                jsonObject.put("data", Base64.encodeToString(message.getBytes(), Base64.NO_WRAP));

                Log.info(TAG, "saveExtMessageToCloud =" + jsonObject);
                // This goes through sendActionEvent, which repeats the init check before calling
                // sendTypedMessage.
                sendActionEvent("onSaveExtMsg2CloudFile", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送Action信息到云端
     *
     * @param action  要发送的 action
     * @param message 要发送的信息
     */
    public static void sendActionEvent(String action, JSONObject message) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.sendTypedMessage(action, message);
    }

    /**
     * 获取正在上传的文件列表
     *
     * @return 正在上传的文件列表
     */
    public static Set<String> getUploadingList() {
        // Before init a new empty set is returned, so callers can iterate without a null check.
        if (!CloudAppClient.hasInit()) {
            return new HashSet<>();
        }
        return ObsUploader.getCurrentSet();
    }

    /**
     * 重启当前连接的云手机
     */
    public static void reboot() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Delegates with null params. HttpApiDispatch.reqReboot then receives no extra request
        // fields.
        reboot(null);
    }

    public static void reboot(Bundle params) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqReboot(params);
    }

    /**
     * Only releases the ObsUploader. Player and HTTP state are left untouched; fini tears down
     * more.
     */
    public static void release() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        ObsUploader.release();
    }

    public static void removeIconFromLauncher(String appConfKey, String appName, String appQrUrl,
                                              boolean addIconAndDataFlag) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // True removes the icon together with its data; false removes only the icon.
        if (addIconAndDataFlag) {
            ObsUploader.removeIconWithData(appConfKey, appName, appQrUrl);
        } else {
            ObsUploader.removeIconOnly(appConfKey, appName, appQrUrl);
        }
    }

    /**
     * 从外部导入安装包
     *
     * @param apkPath apk路径
     */
    public static void reqUploadApp(String apkPath) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        ObsUploader.uploadApp(apkPath);
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public static String getUserInfo() {
        if (!CloudAppClient.hasInit()) {
            return "";
        }
        // The user info returned here comes from the internal slot info string. Before init it is
        // an empty string.
        return CloudAppClientInternal.getSlotInfo();
    }

    /**
     * No init check, so a callback can be registered before init. init also overwrites it with its
     * own callback argument.
     */
    public static void setCallBack(Callback mCallBack) {
        CloudAppClientInternal.setCallback(mCallBack);
    }

    /**
     * Sub-channel code set by the host app. init reads it only on its first run to decide whether
     * logging stays on, so it must be set before the first init for that to take effect. Launches
     * copy it into options as "clientGroupCode".
     */
    public static String mClientGroupCode;

    public static void setClientGroupCode(String appGroupCode) {
        mClientGroupCode = appGroupCode;
    }

    public static String getSubChannel() {
        return mClientGroupCode;
    }

    /**
     * Copied into each launch's options as "useHEVC". init resets it from the "isH265" option, so
     * a useHEVC call made before a later init is overwritten.
     */
    public static boolean mIsUseHEVC = false;

    /**
     * Ignored before init, because init would overwrite the value anyway.
     */
    public static void useHEVC(boolean isHEVC) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Log.info(TAG, "useHEVC = " + isHEVC);
        mIsUseHEVC = isHEVC;
    }

    /**
     * Attaches a fragment to the shared player service. A null fragment is silently skipped.
     */
    public static void bindFragment(PlayerFragment fragment, PlayerFragment.FragmentListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        if (fragment != null) {
            // The general callback is set first. When the fragment reports no UI callback, the
            // message callback is set as well.
            fragment.setCallback(CloudAppClientInternal.getCallback());
            if (!fragment.hasUiCallback()) fragment.setCallback(CloudAppClientInternal.getMessageCallback());
            fragment.bindPlayer(AcsPlayerService.getInstance());
            // The SDK's own listener always wraps the caller's, so RetryHelper is paused and
            // resumed even when a custom listener is given.
            fragment.setFragmentListener(new PlayerFragment.FragmentListener() {
                @Override
                public void onPause() {
                    // Marks retries paused while the fragment is in the background. onResume
                    // clears the flag.
                    RetryHelper.getInstance().setPaused(true);
                    if (listener != null) {
                        listener.onPause();
                    } else {
                        //后台保活, 如果你自己有处理就传listener
                        muteVoice(true);
                    }
                }

                @Override
                public void onResume() {
                    RetryHelper.getInstance().setPaused(false);
                    if (listener != null) {
                        listener.onResume();
                    } else {
                        //后台保活, 如果你自己有处理就传listener
                        muteVoice(false);
                    }
                }
            });
        }
    }

    /**
     * 暂停流处理
     */
    public static void pauseStreaming(boolean pause) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // The flag is inverted because the internal setter takes "enabled": pauseStreaming(true)
        // means setStreamEnabled(false).
        CloudAppClientInternal.setStreamEnabled(!pause);
    }

    /**
     * 设置排队状态监听
     */
    public static void setQueueListener(CloudAppQueueListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // startLaunch installs a default UI listener when none has been set, so calling this
        // before launching replaces that default.
        AcsQueue.getInstance().setListener(listener);
    }

    /**
     * Convenience overload that passes an empty Bundle. Every boolean option then reads false,
     * every string reads null and every int takes its stated default, so the workspace falls back
     * to the app's documents directory.
     */
    public static synchronized void init(Context context, Callback callback, CloudAppEnv env,
                                         boolean log) {
        CloudAppClient.init(context, callback, env, log, new Bundle());
    }

    /**
     * Set by the host through setSdkVersion. init uses it as the fallback apiVersion, and
     * version() includes it.
     */
    public static String mSdkVersion;
    public static String mSdkFixPatchVersion;

    /**
     * 设置SDK版本号
     *
     * @param version      版本号
     * @param extraVersion 修复包版本号
     */
    public static void setSdkVersion(String version, String extraVersion) {
        mSdkVersion = version;
        mSdkFixPatchVersion = extraVersion;

    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public static String version() {
        // Before init the string omits the AcsConfig version and the fix patch version, and an
        // unset mSdkVersion appears as "null". For example, it reads "9.1.27, null".
        if (!CloudAppClient.hasInit()) {
            return "9.1.27, " + mSdkVersion;
        }
        // After init the four parts are joined with ", ". With mSdkVersion "A" and fix patch "B"
        // the result is "9.1.27, <AcsConfig version>, A, B".
        return "9.1.27, " +
                AcsConfig.getSdkVersion() + ", " +
                mSdkVersion + ", " + mSdkFixPatchVersion;
    }

    /**
     * 初始化ACS Client SDK.
     *
     * @param context     Context.
     * @param callback    Callback for Cloud SDK internal status.
     * @param env         Cloud environment.
     * @param log         Enable log.
     * @param initOptions Init options.
     */
    public static synchronized void init(final Context context, final Callback callback, final CloudAppEnv env,
                                         boolean log, Bundle initOptions) {
        // Null context or options end init quietly. mInitOnce stays false and all guarded calls
        // stay disabled.
        if (context == null || initOptions == null) {
            return;
        }

        // Start time used to report init cost in the log, in initOptions and in the trace.
        final long costTime = System.currentTimeMillis();
        BSLog.setup();
        Log.info(TAG, initOptions.toString());
        Utils.initEnv();
        boolean isH265 = initOptions.getBoolean("isH265");
        boolean enableStretch = initOptions.getBoolean("enableStretch");
        String projectId = initOptions.getString("projectId");
        String memberId = initOptions.getString("memberId");
        boolean pictureQualityFlag = initOptions.getBoolean("enableProgressBar");
        boolean enableShareTphd = initOptions.getBoolean("enable_share_tphd");
        // The default of -1 means no override. Only a positive value changes the cache-clearing
        // error limit further down.
        int errorMax = initOptions.getInt("errMaxTimesClearCache", -1);
        sServerGrayTest = initOptions.getBoolean("serverApiGrayTest", false);
        // The texture option defaults to true when absent. Only when it is true is video play
        // feature 102 set later.
        boolean enable = initOptions.getBoolean("enable_videoview_texture", true);
        boolean isNotNeedLoadLibsInAcs = initOptions.getBoolean("isNotNeedLoadLibsInAcs", false);
        // The HTTP dispatch mode is taken from the "integrate_use_direct_no_http" option, which
        // defaults to false. fini resets it to false.
        HttpApiDispatch.setUseHttpApi(initOptions.getBoolean("integrate_use_direct_no_http", false));
        String workSpace = initOptions.getString("workspace");
        // A missing or empty "workspace" falls back to a per-package path. On KitKat and later
        // that path sits under the app's external documents directory, and below KitKat under a
        // fixed sdcard folder.
        if (TextUtils.isEmpty(workSpace) || Utils.isBundleValueEmpty(initOptions, "workspace")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                workSpace = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + context.getPackageName();
            } else {
                workSpace = "/sdcard/qcom/" + context.getPackageName();
            }
        }

        boolean forceUdp = initOptions.getBoolean("forceUdp");
        // The "forceUdp" option is passed through as the launcher's cloud-enabled switch.
        PlayerLauncher.setCloudEnabled(forceUdp);
        Log.info(TAG, "workSpace is " + workSpace + ", forceUdp " + forceUdp);

        if (!Utils.isBundleValueEmpty(initOptions, "cloud_type")) {
            sCloudType = initOptions.getString("cloud_type");
        }

        int mInterval = initOptions.getInt("screenshotInterval");
        // The callback and environment are stored on every init call, not just the first, so a
        // later init can replace them.
        setCallBack(callback);
        setEnv(env);
        RequestRouter.setProjectId(projectId);
        RequestRouter.getCurrentRequest().setMemberId(memberId);
        Log.info(TAG, "mInitOnce  " + mInitOnce + ",  sServerGrayTest " + sServerGrayTest + ", enableTextureView " + enable +
            ", cloudType " + sCloudType);
        // The AppSdk setup runs only once per process. Later init calls skip it, and fini does not
        // reset mInitOnce, so hasInit stays true after fini.
        if (!mInitOnce) {
            // The flag is set before AppSdk setup finishes, so hasInit already reports true while
            // the rest of init is still running.
            mInitOnce = true;
            AppSdk.init(context, null);

            Log.info(TAG, "isNotNeedLoadLibsInAcs " + isNotNeedLoadLibsInAcs);
            // When the caller loads native libraries itself, initNative is skipped here.
            // hotLoadLibs can perform it later.
            if (!isNotNeedLoadLibsInAcs) {
                AppSdk.initNative(context, null);
            }

            // Only sub-channel codes containing "demo_", "sample_" or "_test" count as demo
            // packages. An unset code always counts as not demo.
            boolean demoPkg = !TextUtils.isEmpty(getSubChannel()) &&
                (getSubChannel().contains("demo_") || getSubChannel().contains("sample_") || getSubChannel().contains("_test"));

            // A log request is honoured only for demo packages. For example, log=true with group
            // code "app_prod" ends with logging off.
            if (log) { // 测试包输出日志
                log = demoPkg;
                Log.info(TAG, "init mClientGroupCode " + getSubChannel() + ", isTestInnerPkg " + demoPkg + ", enableLog " + log);
                AppSdk.init(context, new File(workSpace), log);
            } else {
                AppSdk.init(context, new File(workSpace));
            }
        }

        {
            // Runs on every init, so fragment defaults are refreshed with the current stretch and
            // progress bar options.
            PlayerFragment.initialize(true, false, enableStretch, false, pictureQualityFlag);
        }

        RequestRouter.setPlayerType(PlayerType.PLAYER_ACS);
        mIsUseHEVC = isH265;

        // Forces the TLS preference to true on every init, whatever was stored before.
        CloudAppClient.enableScreenShotTls(true);
        int mMaxMtu = initOptions.getInt("mtu", -1);
        // The MTU is applied only when "mtu" is positive. The -1 default and zero leave the player
        // untouched.
        if (mMaxMtu > 0) {
            AcsPlayer.StreamSdkQ(mMaxMtu);
        }

        // A new process trace ID is made per init and shared with AliTracer. fini clears it to
        // null.
        sTraceIdProcess = UUID.randomUUID().toString();
        AliTracer.getInstance().init(context, getChannel(), sTraceIdProcess);
        String aid = initOptions.getString("aid");
        String ak = initOptions.getString("ak");
        String token = initOptions.getString("userToken");
        String[] strings = initOptions.getStringArray("httpDomainName");
        // The value read from "userId" is held as domainName and later passed to the worker domain
        // check.
        String domainName = initOptions.getString("userId");
        // 初始化缓存
        DomainCache.getInstance().init(context);

        final String httpBakTopDomainName = initOptions.getString("bakTopDomainName");
        // A backup top domain is saved only when given. The save is wrapped in a Runnable, and a
        // failure there is only logged, so init does not fail on it.
        if (!TextUtils.isEmpty(httpBakTopDomainName)) {
            com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
                @Override
                public void run() {
                    try {
                        DomainCache.getInstance().saveBakTopDomain(httpBakTopDomainName);
                    } catch (Exception e) {
                        Log.info(TAG, "init setBakTopDomainNameToCache failed " + e.getMessage());
                    }
                }
            });
        }
        String apiVersion = initOptions.getString("apiVersion");
        // An empty "apiVersion" falls back to the version set through setSdkVersion.
        if (TextUtils.isEmpty(apiVersion)) {
            apiVersion = mSdkVersion;
        }
        if (!Utils.isBundleValueEmpty(initOptions, "elkDomainName")) {
            TraceConfig.setElkDomain(initOptions.getString("elkDomainName"));
        }
        String mobilePhoneUid = initOptions.getString("mobilePhoneUid");
        // Maps the public environment to the HTTP one. LOCAL becomes NEWTEST, PRO becomes YYX, and
        // any other value, including null, stays SQC.
        HttpConfig.CloudEnv cloudEnv = HttpConfig.CloudEnv.SQC;
        if (env == CloudAppEnv.LOCAL) {
            cloudEnv = HttpConfig.CloudEnv.NEWTEST;
        } else if (env == CloudAppEnv.PRO) {
            cloudEnv = HttpConfig.CloudEnv.YYX;
        }
        // HttpConfig must be set up before the domain check on the next call, because that check
        // reads HttpConfig.getBaseUrl().
        HttpConfig.init(context, cloudEnv, strings, projectId, getChannel(), mobilePhoneUid, aid, ak, log, token, memberId);
        // 初始化http domain解析服务
        HttpDomainHelper.getInstance().checkWorkerDomainAvailable(0, context, HttpConfig.getBaseUrl(), domainName, null);

        if (enable) {
            com.cylara.acsdk.media.FilterManager.setVideoPlayFeature(102);
        }
        PlayerLicenseCache.getInstance().init(context);
        SpUtils.init(context);

        RebootHelper.getInstance().init(context, mInterval);

        if (enableShareTphd) {
            Log.info(TAG, "------- enableShareTphd setLaunchDelayed 3s -------");
            // With share-TPHD enabled, the SDK perf config timestamp is set to 3000, matching the
            // "3s" launch delay in the log.
            AppSdk.getSdkState().getPerfConfig().timestamp = 3000L;
        }

        // 手动设置错误清缓存的最大次数
        if (errorMax > 0) {
            CacheHelper.getInstance().setMaxErrorTimes(errorMax);
        }

        Log.info(TAG, "VERSION=" + CloudAppClient.version() + ", called init costTime " + (System.currentTimeMillis() - costTime));
        // Writes the measured cost into the caller's initOptions, so the bundle passed in is
        // changed.
        initOptions.putLong("costTime", System.currentTimeMillis() - costTime);
        TraceReporter.getInstance().report(initOptions, "init", 200L, "success");

    }

    /**
     * Tears down the helpers set up by init, in order: preferences, license cache, uploads,
     * certificates, reboot helper, tracer, dispatch mode, config and cleaner. The player is not
     * stopped here; stop does that.
     */
    public static void fini() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        TraceReporter.getInstance().report(new Bundle(), "fini", 200L, "success");
        Log.info(TAG, " ====== fini ======");
        SpUtils.exit();
        PlayerLicenseCache.getInstance().fini();
        ObsUploader.release();
        UploadWsClient.clearOldCertMap();
        RebootHelper.getInstance().release();
        AliTracer.getInstance().release();
        HttpApiDispatch.setUseHttpApi(false);
        ConfigHelper.reset();
        AppCleaner.getInstance().clear();
        sTraceIdProcess = null;
    }

    public static void setInputIdle(int second) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.setIdleTime(second);
    }

    public static void setKeepingTime(int second) {
        // Delegates with a null listener, so no result is reported.
        CloudAppClient.setKeepingTime(second, null);
    }

    public static void setKeepingTime(int second, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.setKeepingTime(second, listener);
    }

    /**
     * Returns the current room session string for sharing, or an empty string before init.
     */
    public static synchronized String share() {
        if (!CloudAppClient.hasInit()) {
            return "";
        }
        return AcsPlayerService.getInstance().getRoomSession();
    }

    /**
     * Has no init check, so it reads the player service's orientation directly.
     */
    public static int getPlayerOrientation() {
        return CloudAppClientInternal.toIntFlag(AcsPlayerService.getInstance().StreamSdkF().orientation);
    }

    public static void sendKeyEvent(int keyCode) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeys(keyCode);
    }

    public static void sendKeyHomeEvent() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Sends key code 3, Android's KeyEvent.KEYCODE_HOME.
        CloudAppClientInternal.sendKeys(3);
    }

    public static void sendKeyBackEvent() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Sends key code 4, Android's KeyEvent.KEYCODE_BACK.
        CloudAppClientInternal.sendKeys(4);
    }

    public static void sendKeyTasksEvent() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Sends key code 187, Android's KeyEvent.KEYCODE_APP_SWITCH.
        CloudAppClientInternal.sendKeys(187);
    }

    public static void updateScreenShot(boolean flag, String path) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.setScreenshotOption(flag, path);
    }

    /**
     * Reuses a screenshot socket already running for camId. When none is running, a device
     * connection is made from rsp and connectType instead.
     */
    public static void updateScreenShot(
        final boolean flag,
        final JSONObject rsp,
        final int connectType,
        final String camId) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        if (CloudAppClientInternal.isScreenshotSocketRunning(camId)) {
            Log.info(TAG, " updateScreenShot line1144" + camId);
            // Calls the two-argument overload with camId in the path position.
            updateScreenShot(flag, camId);
        } else {
            Log.info(TAG, " connectDevices line1147");
            connectDevices(rsp, connectType);
        }
    }

    public static void connectDevices(final JSONObject rsp, final int connectType) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.connectDevices(rsp, connectType);
    }

    public static void disconnectDevices() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.disconnectDevices();
    }

    public static void connectWsScreenshotAppRestart(Bundle params, List<String> camIds) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Starts WebSocket screenshot connections for the given cam IDs with the supplied params.
        com.zallevan.client.player.WsScreenshotHelper.getInstance().startWsScreenshotConnect(params, camIds);
    }

    public static void updateTokenAndSecret(String token, String secret) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().updateTokenAndSecret(token, secret);
    }

    /**
     * No init check; init also calls this with its env argument.
     */
    public static void setEnv(CloudAppEnv env) {
        RequestRouter.setEnv(env);
    }


    public static void startScreenRecord(String id, Map<String, String> params) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.startScreenRecord(id, params);
    }

    public static void stopScreenRecord() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        CloudAppClientInternal.stopScreenRecord();
    }

    /**
     * Retries are stopped before the player service is destroyed, and any shown dialog is then
     * dismissed. It is synchronized with the start methods on the class lock.
     */
    public static synchronized void stop() {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().stopRetry();
        AcsPlayerService.getInstance().destroy();
        Utils.dismissDialog();
    }

    /**
     * Returns false before init; otherwise it returns the internal send result.
     */
    public static boolean sendExtraMsgToCloudAppInOffline(String appName, String msg) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        return CloudAppClientInternal.sendScreenshotMessage(appName, msg);
    }

    public static boolean sendExtraMsgToCloudServiceInOffline(String appName, JSONObject msg) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        return CloudAppClientInternal.sendScreenshotJson(appName, msg);
    }

    public static void setGameConfigToCloudApp(String gameConfigPkgName, String gameConfig) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Both the package name and the config must be non-empty, otherwise nothing is sent.
        if (TextUtils.isEmpty(gameConfigPkgName) || TextUtils.isEmpty(gameConfig)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("config_pkg_name", gameConfigPkgName);
        bundle.putString("config", gameConfig);

        PlayerLauncher.getInstance().sendGameConfigToCloud(bundle);
    }

    public static void startCpScript(String data) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Invalid JSON is printed and swallowed, and no action event is sent.
        try {
            JSONObject jsonObject = new JSONObject(data);
            CloudAppClient.sendActionEvent("onStartCpScript", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag can be set before init. saveExtMessageToCloud reads it at call time to pick between
     * a direct file write and an action event.
     */
    public static final void useCpcApi(boolean enable) {
        CloudAppClientInternal.Flags.IS_CPC_API = enable;
    }

    public static void enableScreenShotTls(boolean enable) {
        // Uses commit, which writes synchronously, so the value is stored before init continues.
        AppSdk.getPrefs().edit().putBoolean("screenShotTls", enable).commit();
    }

    public static boolean isEnableScreenShotTls() {
        // Returns false when the key was never written. init always writes true.
        return AppSdk.getPrefs().getBoolean("screenShotTls", false);
    }

    public static String getChannel() {
        // A null or empty channel falls back to "shenghecpcapp". init and HttpConfig read it
        // through this method.
        return TextUtils.isEmpty(sChannel) ? "shenghecpcapp" : sChannel;
    }

    public static void setChannel(String channel) {
        // Must be set before init so that AliTracer and HttpConfig receive the custom channel.
        sChannel = channel;
    }

    /**
     * 是否有初始化
     *
     * @return boolean
     */
    public static boolean hasInit() {
        // The guard checked at the top of nearly every method in this class.
        return mInitOnce;
    }

    /**
     * Only init sets this, once, to true.
     */
    public static boolean mInitOnce = false;
    public static String sTraceIdProcess;
    public static String sChannel;

    /**
     * 更新http域名
     *
     * @param domainNames 域名
     */
    public static void updateHttpDomainName(String[] domainNames) {
        // No init check, so domains can be replaced at any time.
        HttpConfig.updateDomains(domainNames);
    }

    public static final void pollingGetCaptureScreenshotUrl(IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqPollingGetCaptureScreenshotUrl(listener);
    }

    public static final void notifyScreenshot(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqNotifyScreenshot(request, listener);
    }

    public static final void requestCaptureScreenshot(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }

        // A null request is replaced with defaults: compressRatio 0.5, quality 100 and force true.
        // A non-null request is used as given and changed in place.
        if (request == null) {
            request = new Bundle();
            request.putDouble("compressRatio", 0.5D);
            request.putInt("quality", 100);
            request.putBoolean("force", true);
        }

        // Credentials and IDs are copied from the current request. "roomPlayerSession" takes that
        // bundle's "token" entry.
        Bundle rRequest = RequestRouter.getCurrentRequest().getBundle();
        request.putString("traceCode", rRequest.getString("traceCode"));
        request.putString("accessToken", rRequest.getString("accessToken"));
        request.putString("secretKey", rRequest.getString("secretKey"));
        request.putString("userId", rRequest.getString("userId"));
        request.putString("userPhoneId", rRequest.getString("userPhoneId"));
        request.putString("roomPlayerSession", rRequest.getString("token"));

        HttpApiDispatch.reqCaptureScreenshot(request, listener);
    }

    /**
     * This overload passes null in the second position and fixes the MIME type to APK.
     */
    public static final void uploadFile(final String appKey, final String file, final String name, final boolean remove, final IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().upload(appKey, file, name, null, FileMimeType.APK, remove, listener);
    }

    public static final void uploadFile(final String appKey, final String file, final String name, final FileMimeType mimeType, final boolean remove, final IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // This overload passes the result of digestFile on the file in the second position. A
        // missing or unreadable file path reaches digestFile first.
        AcsPlayerService.getInstance().upload(appKey, com.cylara.utils.StreamSdkW.digestFile(new File(file)), file, name, mimeType, remove, listener);
    }

    public static void cancelUploadFile(final String requestId, final String file, final IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            // Unlike most guarded calls, this one reports the missing init to the listener as a
            // JSON error string before returning.
            if (null != listener) listener.onError("{\"isSuccess\":false,\"msg\": \"client sdk is not init\"}");
            return;
        }
        ObsUploader.cancelUpload(requestId, file, listener);
    }

    public static final void cancelUploadFile(final String requestId, final String file) {
        // Delegates with a null listener, so the not-initialized case only returns.
        cancelUploadFile(requestId, file, null);
    }

    public static void setUploadGlobalListener(IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        ObsUploader.registerListener(listener);
    }

    public static void removeUploadGlobalListener(IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        ObsUploader.removeListener(listener);
    }

    public static void setUploadBandwidth(int bandwidth) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Writes straight to the uploader's static bandwidth field. No range check is made here.
        ObsUploader.bandwidth = bandwidth;
    }

    public static void SyncAllUpload(Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // A null options bundle is replaced with an empty one before sync-all upload starts.
        if (options == null) {
            options = new Bundle();
        }
        ObsUploader.initSyncAllUpload(options);
    }

    /**
     * 设置是否使用异步请求
     *
     * @param enable 是否使用异步请求
     */
    public static final void useAsyncRequest(boolean enable) {
        // Like the other Flags setters, it has no init check and can run before init.
        CloudAppClientInternal.Flags.ASYNC_STREAM = enable;
    }

    /**
     * 设置是否使用池化接口
     *
     * @param pooled 是否使用池化接口
     */
    public static final void usePoolApi(boolean pooled) {
        CloudAppClientInternal.Flags.IS_POOL_API = pooled;
    }

    /**
     * 使用直接访问的客户端token接口<br/>
     *
     * @param directClientTokenApi 是否使用直接客户端接口
     */
    public static final void useClientTokenApi(boolean directClientTokenApi) {
        CloudAppClientInternal.Flags.USE_CLIENT_TOKEN = directClientTokenApi;
    }

    public static final void requestDeviceRecycle(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceRecycle(request, listener);

    }

    public static final void requestDeviceFreeze(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceFreeze(request, listener);

    }

    public static final void requestDeviceDistribute(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceDistribute(request, listener);

    }

    public static final void requestDeviceRenewal(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceRenewal(request, listener);

    }

    public static final void requestDeviceList(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceList(request, listener);

    }

    public static final void requestUserPhoneIp(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqUserPhoneIp(request, listener);
    }

    /**
     * Synchronized, so a renewal cannot interleave with start or stop.
     */
    public static synchronized void requestRenewalToken(Bundle request) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        AcsPlayerService.getInstance().renewToken(request);
    }

    public static boolean speedShieldCheck(Bundle params, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        // Returns false before init; otherwise it returns the SpeedShieldManager result.
        return SpeedShieldManager.getInstance().speedShieldCheck(params, listener);
    }

    /**
     * 异步启动云应用.
     *
     * @param fragment Presenter fragment, null for default full screen mode.
     * @param options  Params.
     * @return 固定返回值true，由回调函数来进行结果处理.
     */
    public static synchronized boolean start(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }

        // The global cloud type fills "cloud_type" only when the caller left it empty.
        if (Utils.isBundleValueEmpty(options, "cloud_type")) {
            options.putString("cloud_type", sCloudType);
        }

        // One new UUID is stored as both "traceCode" and "traceId" on each start, so every launch
        // is traced separately.
        final String traceId = UUID.randomUUID().toString();
        Log.info(TAG, " trace start  traceId== " + traceId + ", cloudType " + options.getString("cloud_type"));
        options.putString("traceCode", traceId);
        options.putString("traceId", traceId);
        LaunchCost.traceCostInPartKey(options, "start");

        ElkCpcStreamTracer.getInstance().start(options);

        try {
            // The progress bar switch is saved to preferences only when the key is present.
            // Failures are logged and do not stop the launch.
            if (options.containsKey("enableProgressBar")) {
                boolean enableProgressBar = options.getBoolean("enableProgressBar");
                SharedPreferences.Editor editor = AppSdk.getPrefs().edit();
                editor.putBoolean("fragmentEnableProgressBar", enableProgressBar);
                editor.apply();
            }
        } catch (Exception ignore) {
            Log.info(TAG, "start set enableProgressBar switch error ");
        }
        // Re-enters the synchronized three-argument start. Java monitors are reentrant, so holding
        // the class lock here does not deadlock.
        return start(fragment, options, null);
    }

    /**
     * 拉起应用
     *
     * @param fragment Presenter fragment, null for default full screen mode.
     * @param options  Params.
     * @param bizType  业务类型.
     */
    public static void startLaunch(final PlayerFragment fragment, final Bundle options, CloudAppBizType bizType) {
        if (!CloudAppClient.hasInit()) {
            return;
        }

        Log.info(TAG, "[trace]  =====startLaunch==== " + AcsPlayerService.getInstance().StreamSdkS());

        // Waits 300 ms before launching unless the player service reports idle, in which case it
        // posts with no delay.
        long timeDelta = 300L;
        if (AcsPlayerService.getInstance().isIdle()) {
            timeDelta = 0L;
        }

        // The launch body runs on the main handler. The options are read when it runs, not when it
        // was posted.
        MainHandler.getInstance().postDelayed(() -> {
            options.putBoolean("useHEVC", mIsUseHEVC);
            CloudAppClientInternal.initWithBizType(options, bizType);

            // Installs the default queue UI listener only when the caller has not set one.
            if (AcsQueue.getInstance().getListener() == null) {
                CloudAppClient.setQueueListener(new CloudAppDefaultQueueUiListener());
            }

            // A null fragment means fullscreen mode, so the player service gets a null Handler.
            if (fragment == null) { // 即fullscreen模式
                AcsPlayerService.getInstance().StreamSdkQ((Handler) null);
            }

            Log.info(TAG, "[trace]  AcsQueue.getInstance().start ");
            AcsQueue.getInstance().startQueue(fragment, options);
        }, timeDelta);
    }

    /**
     * 异步启动云应用, 适用于无法提前知道是指定还是分配模式的场景.
     *
     * @param fragment Presenter fragment, null for default full screen mode.
     * @param options  Params.
     * @return 固定返回值true，由回调函数来进行结果处理.
     */
    public static synchronized boolean startLauncher(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }

        // Resets the package config in options first, then follows the normal start path,
        // including tracing.
        CloudAppClientInternal.resetPackageConfig(options);

        return start(fragment, options);
    }

    /**
     * 异步启动云应用.
     *
     * @param fragment  Presenter fragment, null for default full screen mode.
     * @param options   Params.
     * @param bizType   业务类型.
     * @return 固定返回值true，由回调函数来进行结果处理.
     */
    public static synchronized boolean start(PlayerFragment fragment, Bundle options, CloudAppBizType bizType) {
        // Returns false before init and true otherwise. The launch result is delivered later
        // through callbacks.
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        Log.info(TAG, "PlayerLauncher start " + options.toString());
        // Any launch in progress is cancelled before the new start time is recorded.
        PlayerLauncher.getInstance().cancel();
        PlayerLauncher.getInstance().startMillis = System.currentTimeMillis();
        // Launch type 0 marks a normal start in checkIsAlertServiceInfo.
        checkIsAlertServiceInfo(0, fragment, options, bizType);
        return true;
    }

    public static synchronized boolean directStart(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }

        // Launch type 3 marks a direct start, with no bizType.
        checkIsAlertServiceInfo(3, fragment, options, null);
        return true;
    }

    public static synchronized boolean join(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        // Launch type 1 marks a join.
        checkIsAlertServiceInfo(1, fragment, options, null);
        return true;
    }

    public static void joinLaunch(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // The current HEVC setting is written into options before internal init reads them.
        options.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.init(options);

        // customize is true only when the fragment exists and already has a player. For example, a
        // null fragment with "fastLaunch" true opens AcsPlayerActivity.
        boolean customize = (null != fragment) && (null != fragment.getPlayer());
        boolean isFastLaunch = options.getBoolean("fastLaunch", false);
        options.putBoolean("customize", customize);

        // Tags the options with the launch method name, here "join".
        options.putString("method", "join");

        if (fragment == null) { // 即fullscreen模式
            AcsPlayerService.getInstance().StreamSdkQ((Handler) null);
        }
        if (isFastLaunch && !customize) {
            AcsPlayerActivity.launch(options);
        }
        // PlayerLauncher.launch runs whether or not the fast-launch activity was opened.
        PlayerLauncher.getInstance().launch(options);
    }

    public static void directLaunch(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Same flow as joinLaunch, plus direct mode on the player service and the method name
        // "direct".
        options.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.init(options);

        boolean customize = (null != fragment) && (null != fragment.getPlayer());
        boolean isFastLaunch = options.getBoolean("fastLaunch", false);
        options.putBoolean("customize", customize);

        options.putString("method", "direct");

        android.util.Log.i("CloudAppClient", "[trace]  CloudAppClient.directLaunch fragment: " + isFastLaunch + fragment + " customize: " + customize);

        if (isFastLaunch && !customize) {
            AcsPlayerActivity.launch(options);
        }

        // Direct mode is switched on before launch so that the player service runs in that mode.
        AcsPlayerService.getInstance().setDirectMode(true);
        if (fragment == null) {
            AcsPlayerService.getInstance().StreamSdkQ((Handler) null);
        }
        PlayerLauncher.getInstance().launch(options);
    }

    public static synchronized boolean openSharedDevice(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }

        // Copies the options into a new Bundle, so later puts during launch do not reach the
        // caller's bundle.
        checkIsAlertServiceInfo(2, fragment, new Bundle(options), null);
        return true;
    }

    public static void shareLaunch(PlayerFragment fragment, Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        options.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.init(options);

        boolean customize = (null != fragment) && (null != fragment.getPlayer());
        boolean isFastLaunch = options.getBoolean("fastLaunch", false);
        options.putBoolean("customize", customize);

        // Merges fastLaunch, customize and all caller options into the current request's bundle.
        // putAll then overwrites any keys the two are both given.
        Bundle opt = RequestRouter.getCurrentRequest().getBundle();
        opt.putBoolean("fastLaunch", isFastLaunch);
        opt.putBoolean("customize", customize);
        opt.putAll(options);

        // "method" is set to "share" after the merge above, on options only.
        options.putString("method", "share");
        if (isFastLaunch && !customize) {
            AcsPlayerActivity.launch(options);
        }
        AcsPlayerService.getInstance().setDirectMode(true);
        if (fragment == null) {
            AcsPlayerService.getInstance().StreamSdkQ((Handler) null);
        }
        PlayerLauncher.getInstance().launch(options);
    }

    // launchType: 0 start, 1 join, 2 openSharedDevice, 3 directStart
    public static void checkIsAlertServiceInfo(final int launchType, final PlayerFragment fragment, final Bundle options, CloudAppBizType bizType) {
        // launchType is not read here. It is passed on to WorkerDomainCheckListener along with the
        // options, fragment and bizType.
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Log.info(TAG, " trace checkIsAlertServiceInfo begin ");
        // Internal state is recycled before every launch attempt.
        CloudAppClientInternal.recycle();
        // The stored group code is copied into options only when it is set.
        if (!TextUtils.isEmpty(mClientGroupCode)) {
            options.putString("clientGroupCode", mClientGroupCode);
        }

        // OnBoard模式下直拉云游，不走http查询云游服务器
        if (HttpApiDispatch.isUserOnboardHttpApi() && options.getBoolean("direct")) {
            // In onboard HTTP mode with "direct" set, the domain check is skipped and launchType
            // is ignored. Every such call goes to directLaunch.
            CloudAppClient.directLaunch(fragment, options);
            return;
        }

        String domain = options.getString("httpDomainName");
        // Uses the options' own "httpDomainName" and "userId", which may differ from the ones
        // given to init.
        HttpDomainHelper.getInstance().checkWorkerDomainAvailable(1, com.cylara.utils.StreamSdkQ.StreamSdkQ(), domain, options.getString("userId"),
                new WorkerDomainCheckListener(options, fragment, launchType, bizType));
    }

    public static void setProfile(int i) {
        if (!CloudAppClient.hasInit()) {
          return;
        }
        // Forwards the int as the internal quality level, with no range check here.
        CloudAppClientInternal.setQualityLevel(i);
    }

    /**
     * No init check. The member ID is updated both on the current request and in HttpConfig.
     */
    public static void setMemberId(String memberId) {
        RequestRouter.getCurrentRequest().setMemberId(memberId);
        HttpConfig.setMemberId(memberId);
    }

    public static void setPlayerType(PlayerType type) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Log.info(TAG, " setPlayerType " + type);

        // A player type sent by the server takes precedence over the caller's type. In that case
        // the argument is ignored.
        if (ConfigHelper.playerTypeFromServer != null) {
            Log.error(TAG, "--------NOTE: use the server specify PlayerType ------");
            ConfigHelper.setUserSpecifyPlayerType(ConfigHelper.playerTypeFromServer);
            RequestRouter.setPlayerType(ConfigHelper.playerTypeFromServer);
        } else {
            ConfigHelper.setUserSpecifyPlayerType(type);
            RequestRouter.setPlayerType(type);
        }
    }

    public static void updateBakTopDomainDomainNames(final String bakTopDomainNamesEncrypt, final boolean isNeedAutoCallLastStart) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // Saves the backup domain inside a Runnable. When asked, it then restarts with the
        // fragment and bundle HttpDomainHelper holds from the last start.
        com.cylara.utils.StreamSdkO.StreamSdkQ().StreamSdkQ(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.info(TAG, "updateBakTopDomainDomainNames bakTopDomainNamesEncrypt=" + bakTopDomainNamesEncrypt + ", isNeedAutoCallLastStart " + isNeedAutoCallLastStart);

                    // 更新兜底域名配置
                    DomainCache.getInstance().saveBakTopDomain(bakTopDomainNamesEncrypt);
                    if (isNeedAutoCallLastStart) {
                        CloudAppClient.start(HttpDomainHelper.getInstance().getPlayerFragment(), HttpDomainHelper.getInstance().getBundle());
                    }
                } catch (Exception e) {
                    Log.info(TAG, "updateBakTopDomainDomainNames failed " + e.getMessage());
                    // On failure, internal state is recycled and onFailure is posted to the main
                    // looper with code 5021308. The same code is reported to the trace.
                    CloudAppClientInternal.recycle();
                    new Handler(com.cylara.utils.StreamSdkQ.StreamSdkQ().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CloudAppClientInternal.getCallback().onFailure(5021308,
                                Utils.getLocalizedString(Integer.toString(5021308),
                                    com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_update_top_domain_name_failed)));
                        }
                    });
                    TraceReporter.getInstance().report(HttpDomainHelper.getInstance().getBundle(),
                        "domain-updateBakTopDomainDomainNames", 5021308L,
                        Utils.getLocalizedString(Integer.toString(5021308),
                            com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_update_top_domain_name_failed)));
                }
            }
        });
    }

    public static void startGame(String pkgName, String deviceFeature) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "_cp_startGame");
            // An empty package name or device feature leaves that key out of the JSON sent to the
            // cloud. "action" is always present.
            if (!TextUtils.isEmpty(pkgName)) {
                jsonObject.put("pkg", pkgName);
            }
            if (!TextUtils.isEmpty(deviceFeature)) {
                jsonObject.put("authFeature", deviceFeature);
            }
            com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getTargetMachineRegionId() {
        if (!CloudAppClient.hasInit()) {
            // Returns 0 before init.
            return 0L;
        }
        return MachineRegionalConfig.getInstance().getTargetMachineLocation();
    }

    /**
     * No init check. Runs AppSdk.init without a workspace, then initNative with the given
     * workspace. init does this step itself only when "isNotNeedLoadLibsInAcs" is false.
     */
    public static void hotLoadLibs(Context context, File workSpace) {
        AppSdk.init(context, null);
        AppSdk.initNative(context, workSpace);
    }

    public static synchronized void requestRegisterUserId(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqRegisterUserId(request, listener);
    }

    public static synchronized void reqGetUserIdByPhoneNumber(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqGetUserIdByPhoneNumber(request, listener);
    }

    public static synchronized void requestTempAuthToken(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqTempAuthToken(request, listener);
    }

    public static final void invokeCloudShareApi(CloudShareApiType apiType, Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqCloudShareApi(apiType, request, listener);
    }

    public static synchronized void requestSdkLatestFixVersion(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqSdkLatestFixVersion(request, listener);
    }

    public static synchronized void requestReportSdkInstallFixResult(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqReportSdkInstallFixResult(request, listener);

    }

    public static void getTelriBexClassify(Bundle request, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        HttpApiDispatch.reqGetTelriBexClassify(request, listener);

    }

    /**
     * Has no init check. Sends a copy of the request, so the caller's bundle is not changed.
     */
    public static void switchTelriBexClassify(Bundle request, IRequestListener listener) {
        String userPhoneId = request.getString("userPhoneId");
        Bundle bundle = new Bundle();
        bundle.putAll(request);
        if (!TextUtils.isEmpty(userPhoneId)) {
            // A numeric userPhoneId is added as the long "userDeviceId", so "12345" becomes
            // 12345L. For a non-numeric value the parse error is only logged, and the copy keeps
            // only the original string.
            try {
                bundle.putLong("userDeviceId", Long.parseLong(userPhoneId));
            } catch (NumberFormatException e) {
                Log.debug(TAG, "switchTelriBexClassify param parse exception, + " + e.getMessage());
            }
        }
        HttpApiDispatch.reqSwitchTelriBexClassify(bundle, listener);
    }

    public static void cleanCloudSdkCache(String userPhoneId) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // An empty or null ID clears every cached license; otherwise only the entry for that
        // userPhoneId is removed.
        if (!TextUtils.isEmpty(userPhoneId)) {
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);
            PlayerLicenseCache.getInstance().removeLicense(bundle);
        } else {
            PlayerLicenseCache.getInstance().clearAllLicenseCache();
        }

    }

    public static boolean checkIsHasLicenseCache(String userPhoneId) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        // Returns false before init.
        return PlayerLicenseCache.getInstance().isHasCacheByUserPhoneId(userPhoneId);
    }

    public static void startGame(String pkgName) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // This overload hands only the package name to ExtendHandler. The two-argument startGame
        // builds its own JSON action instead.
        ExtendHandler.startGame(pkgName);
    }

    public static void root(int status, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        // The status is the only field in the request bundle sent to HttpApiDispatch.
        final Bundle request = new Bundle();
        request.putInt("status", status);
        HttpApiDispatch.reqTelriBexRoot(request, listener);
    }

    public static void roomTransferAdmin(boolean requesting) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkW(requesting);
    }

    public static synchronized void downloadBackupFiles(Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        Utils.fetchRestoreFiles(options);
    }

    public static void uploadClientLogs(Bundle options, IRequestListener listener) {
        if (!CloudAppClient.hasInit()) {
            return;
        }
        String filePath = options.getString("logFilePath");
        Log.info(TAG, "uploadClientLogs logFilePath=" + filePath);
        // Both an empty path and the literal string "null" fall back to the default log upload.
        if (TextUtils.isEmpty(filePath) || "null".equals(filePath)) {
            ClientLogUploader.uploadDefault(options, listener);
        } else {
            ClientLogUploader.upload(new File(filePath), options , listener);
        }
    }

    public static boolean tracerElk(final TraceType type, final String code, final int codeVal, final String msg, final String errStack, final Bundle options) {
        if (!CloudAppClient.hasInit()) {
            return false;
        }
        // The error stack is appended after a newline when present. For example, msg "timeout"
        // with stack "at X" becomes "timeout\nat X". The userId is taken from options.
        UpLayerTracer.getInstance().markUpLayer(type, code, codeVal, TextUtils.isEmpty(errStack) ? msg : msg + "\n" + errStack, options.getString("userId"), options);
        return true;
    }

    /**
     * Host callbacks for launch results, cloud messages, uploads, reboots, screenshots and room
     * events, stored through setCallBack. Every method except onScreenshotFailed must be
     * implemented; that one defaults to doing nothing.
     */
    public interface Callback {
        void onAcquireCtrl(String info);

        void onActionMessage(String message);

        void onApkInstallFailed(String pkgName, String reason);

        void onApkInstalled(String pkgName);

        boolean onCloudAppPermissionRequest(PermissionListener listener, String... permissions);

        void onConnectedSuccess();

        void onExitConfirm();

        void onExpiredTick(Activity activity, long time);

        void onExtMessageReceived(Activity activity, String message);

        void onFailure(int code, String message);

        void onHttpResponse(String response);

        void onInterrupted(int code, String message);

        void onMenuOnClick(Activity activity, int menuId);

        void onOrientationChange(int orientation);

        void onPayment(Activity activity, String info);

        void onPermissionRequest(String permission);

        void onPermissionResult(String result);

        void onProfileChangedResult(String result);

        void onProfileReceived(String profile);

        void onRebootFailed(String reason);

        void onRebootSuccess();

        void onRestoreFilesDownloadComplete(String path);

        void onRestoreFilesDownloadFailure(Bundle options, String code, String message);

        void onRetry(int count);

        void onRoomInfoUpdate(String info);

        void onScreenshotAuthFailed(String reason);

        /**
         * Default no-op, so implementers may leave it out.
         */
        default void onScreenshotFailed(String reason) {}

        void onScreenshotUpdate(String id, String url);

        void onSlotsInfo(String info);

        void onSuccess();

        void onTerminated();

        void onUpdateTopBackupDomainName(int code, String message);

        void onUserExit();

        void onUserIdle();
    }

}
