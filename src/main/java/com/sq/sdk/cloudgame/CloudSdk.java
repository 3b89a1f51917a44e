/*
 * Acts as the singleton behind ICloudSdkApi, preparing and driving a CloudAppClient session for
 * the host app. initImpl must run first. It checks the HotFixHandler signature and resolves the
 * project, member and license data from built-in JSON, the upper-layer config and the environment.
 * It then initializes CloudAppClient and sets initialized, and most other entry points return
 * early or return false until that flag is true. startImpl, startDirect, openSharedDevice and
 * joinCloudGame turn a StartConfig into a launch Bundle, while the screenshot methods share the
 * pending listener, pending device id and device list held by the ScreenshotManager singleton.
 * Results reach the host as JSON strings with code 200 or 400, and fini undoes init, either when
 * called directly or through the crash hook registered during init.
 */
package com.sq.sdk.cloudgame;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppDefaultQueueUiListener;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.utils.SpUtils;
import com.king.zxing.CaptureActivity;
import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.base.SdkState;
import com.sq.base.pub.SUnionSdkUtils;
import com.sq.base.pub.ToastHelper;
import com.sq.sdk.cloudgame.callback.ErrMessage;
import com.sq.sdk.cloudgame.callback.RecentClickWatcher;
import com.sq.sdk.cloudgame.callback.ScreenshotHistory;
import com.sq.sdk.cloudgame.handler.CrashHandler;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.kernel.CloudCallbackImpl;
import com.sq.sdk.cloudgame.shield.SpeedShieldCollectTask;
import com.sq.sdk.cloudgame.shield.SpeedShieldState;
import com.sq.sdk.cloudgame.shield.SpeedShieldConfig;
import com.sq.sdk.cloudgame.ui.CloudJoinLivePlayActivity;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.sdk.cloudgame.ui.CloudPlayerDialog;
import com.galravex.telribex.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSdk implements ICloudSdkApi {
    public static boolean mIsAdmin;

    /**
     * Set by initImpl and cleared by fini. The start paths refuse to run while it is null, and the
     * upload listener drops its events while it is null.
     */
    public SdkConfig sdkConfig;
    /**
     * StartConfig of the latest start, join or shared-device launch. It is saved before the
     * permission check, so a launch rejected there still replaces it. It decides which listener
     * receives upload events and screenshot results.
     */
    public StartConfig startConfig;

    /**
     * Guard checked by most public calls. It is set true near the end of a successful initImpl and
     * false in fini. While it is still false inside initImpl, the HotFixHandler update check runs,
     * so that check happens once per init and fini cycle.
     */
    public boolean initialized;

    /**
     * Overwritten by init and by each start path. It serves as the fallback Context for the upload
     * error dialog and is the Context used for the crash log upload.
     */
    public Context appContext;

    /**
     * Client callback given to CloudAppClient.init. Only when it is a CloudCallbackImpl do the
     * start and join paths push their StartConfig or listener into it, and only then does fini
     * finalize it.
     */
    public CloudAppClient.Callback cloudCallback;

    /**
     * Created once per init and fini cycle. fini unregisters its broadcast receiver and drops it,
     * so the next initImpl builds a new one.
     */
    public RecentClickWatcher recentClickCallback;

    /**
     * Resolved by initImpl in this order: built-in or all-in-one business ids, then a non-empty
     * upper-layer memId, then the built-in JSON entry as a last resort. It keeps its previous
     * value when none of these steps assigns it.
     */
    public String memberId;

    /**
     * Uses the holder-class idiom. The JVM creates INSTANCE when InstanceHolder is first touched,
     * which happens here, and class initialization runs exactly once even with concurrent callers.
     */
    public static ICloudSdkApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isInited() {
        return initialized;
    }

    /**
     * Launches through the LaunchHelper path by passing no PlayerFragment.
     */
    @Override
    public boolean start(Context context, StartConfig config) {
        return startImpl(context, config, null);
    }

    /**
     * Validates state and applies the per-start client settings: domain, platform, player type,
     * queue listener, upload bandwidth and frame aspect. It then builds the launch Bundle and
     * starts either inside the given PlayerFragment or through LaunchHelper. It returns false
     * without launching when sdkConfig or config is null, when init has not run, or when the
     * storage permission is missing. The last two cases also send a 400 JSON message to the start
     * listener.
     */
    public boolean startImpl(Context context, StartConfig config, PlayerFragment playerFragment) {
        Log.i("CloudSdk", "[trace]  start BEGIN ------- " + playerFragment);
        appContext = context;

        if (sdkConfig == null || config == null) {
            Log.e("CloudSdk", "startImpl return");
            return false;
        }

        // Runs before the init check, so even a rejected start updates the screenshot refresh
        // interval.
        ScreenshotManager.Holder.INSTANCE.setRefreshInterval(config.getScreenshotInterval());

        // Before init, the start listener is told with a 400 message whose action is init, and the
        // launch is abandoned.
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            try {
                JSONObject content = new JSONObject();
                content.put("action", "init");
                content.put("message", "Please call function init first.");
                config.getListener().onMessage(400, content.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // A non-empty domain from the StartConfig replaces the domain of the init-time environment
        // before any launch request is made.
        if (!TextUtils.isEmpty(config.getDomainName())) {
            SUnionSdkUtils.updateDomainName(sdkConfig.getAppEnv(), config.getDomainName());
        }

        //上层的动态切换
        if (config.getPlatform() != null) {
            Log.d("CloudSdk", "In start isUseCpcPlatform from upLayer " + config.getPlatform());
            // The platform given at start overrides the one stored at init. CloudAppClient is
            // switched to or from the CPC API to match, and a difference from sdkConfig's platform
            // is only logged.
            SPlatform.setPlatformType(config.getPlatform());
            CloudAppClient.useCpcApi(SPlatform.isCpcPlatform());
            if (sdkConfig.getPlatform() != config.getPlatform()) {
                Log.e("CloudSdk", "Attention: the has been transfer platform in start, from " + sdkConfig.getPlatform() + " to " + config.getPlatform());
            }
        }

        // ACS
        int streamingProtocol = config.getProtocol();
        // Protocol 1 selects the ACS player and 2 selects the RTSA player. Zero, negative and
        // other values leave the current player type in place, for example RTSA when initImpl set
        // it for box builds.
        Log.i("CloudSdk", "streamingProtocol " + streamingProtocol);
        if (streamingProtocol > 0) {
            if (streamingProtocol == 1) {
                CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
            } else if (streamingProtocol == 2) {
                CloudAppClient.setPlayerType(PlayerType.PLAYER_RTSA);
            }
        }

        if (cloudCallback != null && cloudCallback instanceof CloudCallbackImpl) {
            ((CloudCallbackImpl) cloudCallback).setStartConfig(config);
        }

        // 保存状态
        startConfig = config;

        // The check runs after startConfig has been replaced. checkStoragePermission may prompt
        // the user, but this start returns false either way and has to be called again once the
        // permission is granted.
        if (sdkConfig.isPermissionCheck() && !checkStoragePermission(context)) {
            JSONObject content = new JSONObject();
            try {
                content.put("action", "onUserPermission");
                content.put("message", "Need permissions: android.permission.READ_EXTERNAL_STORAGE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            config.getListener().onMessage(400, content.toString());

            Log.e("CloudSdk", "need permission return");
            return false;
        }

        Bundle params = new Bundle();
        params.putString("pkgName", config.getPkgName());
        params.putString("accessToken", config.getuToken());
        params.putString("secretKey", config.getuKey());
        params.putInt("hangUpTime", config.getKeepingTime());
        params.putString("userPhoneId", config.getUserPhoneId());
        // Without a configured user id, the uid that initImpl generated and persisted is sent
        // instead.
        params.putString("userId", TextUtils.isEmpty(config.getUserId()) ? SpConst.uid : config.getUserId());
        params.putString("config", config.getGameConfig());
        params.putBoolean("enableProgressBar", config.isEnablePlayerInnerProgressBar());

        CloudType cloudType = sdkConfig.getCloudType();
        // Maps the init-time cloud type to a string: CLOUD_TYPE_APP gives cloudapp,
        // CLOUD_TYPE_GAME gives cloudgame, and any other value, null included, gives telribex.
        params.putString("cloud_type", cloudType == CloudType.CLOUD_TYPE_APP ? "cloudapp" : ((cloudType == CloudType.CLOUD_TYPE_GAME) ? "cloudgame" : "telribex"));
        params.putInt("vencType", sdkConfig.getEncoderType());
        params.putBoolean("useQueue", config.isQueue());
        params.putBoolean("fastLaunch", true);
        params.putInt("idleTime", config.getIdleTime());
        params.putInt("idleBackgroundTime", config.getIdleBackgroundTime());
        params.putInt("position", config.getDevicePosition());
        // Records the wall-clock time at which the launch Bundle was built;
        // LaunchCost.traceClickStart receives this Bundle further down.
        params.putLong("traceCostTime", System.currentTimeMillis());
        android.util.Log.i("CloudSdk", "start config orientation " + config.getOrientation() + ", cloudType " + params.getString("cloud_type"));
        params.putInt("orientation", config.getOrientation());

        if (!TextUtils.isEmpty(config.getScreenShotUrl())) {
            params.putString("screenshot_callback_url", config.getScreenShotUrl());
        }
        if (!TextUtils.isEmpty(config.getTransportMode())) {
            params.putString("transportMode", config.getTransportMode());
        }


        // The default queue UI listener is installed only for queued starts.
        if (config.isQueue()) {
            CloudAppClient.setQueueListener(new CloudAppDefaultQueueUiListener());
        }
        // A value of 0 skips the call, leaving any earlier upload bandwidth setting unchanged.
        if (config.getUploadAppBandwidth() != 0) {
            Log.d("CloudSdk", "setUploadBandwidth = " + config.getUploadAppBandwidth());
            CloudAppClient.setUploadBandwidth(config.getUploadAppBandwidth());
        }
        // Reads the aspect state saved for this device id. A value of -1 is treated as nothing
        // stored, and the code then falls back to FRAME_ASPECT_NON.
        int resolution = SpConst.getResolutionState(context, config.getUserPhoneId());
        //是否竖屏锁，优先级SDK接口 > 上层本地 > 用户动态设置
        if (config.getFrameAspectType() != null) {
            Log.d("CloudSdk", "setSpecifyFrameAspect = " + config.getFrameAspectType().ordinal());
            CloudAppClient.setSpecifyFrameAspect(false, config.getFrameAspectType().ordinal());
        } else {
            if (resolution != -1) {
                CloudAppClient.setSpecifyFrameAspect(false, resolution);
            } else {
                CloudAppClient.setSpecifyFrameAspect(false, FrameAspectType.FRAME_ASPECT_NON.ordinal());
            }
        }

        Log.d("CloudSdk", "isCpcPlatform " + SPlatform.isCpcPlatform());
        // CPC launches also need the bind status, instance, region, device and domain fields. The
        // single region id is wrapped in a one-element long array.
        if (SPlatform.isCpcPlatform()) {
            params.putInt("bindStatus", config.getBindStatus());
            params.putString("instanceId", config.getInstanceId());
            params.putLongArray("cloudRegionIds", new long[]{config.getCloudRegionId()});
            params.putString("deviceId", config.getDeviceId());
            params.putString("httpDomainName", config.getDomainName());
        }
        // Extra parameters are copied after the config values, so they override any key of the
        // same name written above. shortcutLaunchApp and groupControl are written afterwards, so
        // extra parameters cannot override them.
        if (config.getExpendParams() != null) {
            params.putAll(config.getExpendParams());
        }

        Log.i("CloudSdk", " startTelriBex with shortcut ");
        params.putBoolean("shortcutLaunchApp", config.isShorcutLaunch());
        params.putBoolean("groupControl", config.isGroupControl());

        Log.i("CloudSdk", " startTelriBex BEGIN costTime ------- ");
        LaunchCost.traceClickStart(params);
        // With a PlayerFragment the client starts directly in that fragment. Otherwise
        // LaunchHelper starts the session with the shared screenshot directory and the start tag.
        if (playerFragment != null) {
            Log.i("CloudSdk", " start with uplayer customize Activity UI ");
            return CloudAppClient.start(playerFragment, params);
        } else {
            Log.i("CloudSdk", " start with unionSdk ");
            return LaunchHelper.startTelriBex(context, config, params, ScreenshotManager.screenshotDir, "start");
        }
    }

    public static class InstanceHolder {
        public static final CloudSdk INSTANCE = new CloudSdk();
    }

    /**
     * Initializes with a new CloudCallbackImpl by passing no callback.
     */
    @Override
    public boolean init(Context context, SdkConfig config) {
        return initImpl(context, config, null);
    }

    /**
     * 初始化
     */
    public boolean initImpl(final Context context, SdkConfig config, CloudAppClient.Callback cloudCallback) {
        // Runs the whole setup: signature and app-create checks, client globals, screenshot setup,
        // built-in business data, the persistent uid, the callback, and project and member id
        // resolution. It then calls CloudAppClient.init and applies the follow-up client settings.
        // It returns false on null arguments or a failed check; otherwise it reports success to
        // the init listener and returns true. Calling it again repeats the setup with the new
        // config, but skips the update check and keeps the existing RecentClickWatcher.
        if (context == null || config == null) return false;

        // A failed signature check aborts init. When getSdkFixVersionCode is 0 or less, no patch
        // is installed and the base-package toast is shown. A positive code also uploads a
        // telemetry event and shows the patch-specific toast.
        if (!HotFixHandler.checkHotFixSign()) {
            Log.e("CloudSdk", "hot Fix Sign check failure");

            if (HotFixHandler.getSdkFixVersionCode() <= 0) { //没有热修复补丁，说明出错是基础包的问题

                Log.e("CloudSdk", "This is base version，" + context.getString(R.string.unisdk_toast_sdk_check_config_failed));

                ToastHelper.showToast(context, context.getString(R.string.unisdk_toast_sdk_check_config_failed));
            } else {
                HotFixHandler.uploadHotFixError(context, "hot Fix Sign check failure"); //遥测打点，上报热修复补丁校验失败

                ToastHelper.showToast(context, context.getString(R.string.unisdk_toast_sdk_check_hot_fix_sign_failed));
            }
            return false;
        }

        try {
            // Init is refused unless CloudSdkSuper reports that it was initialized on app create.
            // Any Throwable from reading that flag is only logged, and init continues.
            if (!CloudSdkSuper.isInitOnAppCreate) {
                ToastHelper.showToast(context, context.getString(R.string.unisdk_toast_sdk_init_failed));
                return false;
            }
        } catch (Throwable e) {
            Log.w("CloudSdk", "This version not has isInitOnAppCreate " + e.getMessage());
        }

        // Registers the crash hook, which resets state and calls fini, before any client setup.
        registerCrashListener();
        SdkState.reset();

        // Reports the base SDK version and the patch version code to the client. getVersion
        // returns the same values.
        CloudAppClient.setSdkVersion("1.0.59", HotFixHandler.getSdkFixVersionCode() + "");
        CloudAppClient.usePoolApi(config.isUsePoolAPI());
        CloudAppClient.useClientTokenApi(config.isUseClientTokenAPI());
        CloudAppClient.setChannel("shenghecpcapp");
        appContext = context;
        sdkConfig = config;

        ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
        int screenshotInterval = config.getScreenshotInterval();
        // ScreenshotManager is passed as the Handler.Callback, so its messages are handled on the
        // main thread.
        screenshotHelper.handler = new Handler(Looper.getMainLooper(), screenshotHelper);
        // LaunchHelper and ScreenshotManager share a single screenshots directory under the app's
        // external documents folder.
        LaunchHelper.screenshotDir = ScreenshotManager.screenshotDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                .getAbsolutePath() + "/screenshots";
        // Only a positive interval replaces the manager's default; 0 or a negative value keeps the
        // existing default.
        if (screenshotInterval > 0) {
            screenshotHelper.defaultInterval = screenshotInterval;
        }
        Log.setEnable(config.isEnableLog());

        // 内置的各环境业务配置，依次为 local、pro、pro_cluster
        String proBusinessJson = "[{\"env\": \"local\",\"pid\": \"\",\"memid\": \"YOUR_MEMBER_ID\",\"applicenseId\": \"YOUR_APP_LICENSE_ID\",\"serverToken\": \"YOUR_SERVER_TOKEN\",\"domainName\":\"https://cloud.example\",\"elkDomainName\":\"https://log.example\"},{\"env\": \"pro\",\"pid\": \"\",\"memid\": \"YOUR_MEMBER_ID\",\"applicenseId\": \"YOUR_APP_LICENSE_ID\",\"serverToken\": \"YOUR_SERVER_TOKEN\",\"domainName\":\"https://cloud.example\",\"elkDomainName\":\"https://log.example\"},{\"env\": \"pro_cluster\",\"pid\": \"\",\"memid\": \"\",\"applicenseId\": \"\",\"serverToken\": \"\",\"domainName\":\"\",\"elkDomainName\":\"https://log.example\"}]";
        if (!TextUtils.isEmpty(proBusinessJson)) {
            Log.d("ProHelper", "initProBusinessInfo");
            try {
                // The two shared arrays are sized to the JSON array before the loop, and their
                // indexes match. Each entry is read with getString, so a missing key throws, the
                // catch ends the loop, and the later slots stay null.
                JSONArray array = new JSONArray(proBusinessJson);
                SUnionSdkUtils.businessInfos = new BusinessInfo[array.length()];
                SUnionSdkUtils.domainNames = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        BusinessInfo businessInfo = new BusinessInfo();
                        businessInfo.env = jsonObject.getString("env");
                        businessInfo.proId = jsonObject.getString("pid");
                        businessInfo.memId = jsonObject.getString("memid");
                        businessInfo.appLicenseId = jsonObject.getString("applicenseId");
                        businessInfo.serverToken = jsonObject.getString("serverToken");
                        businessInfo.domainName = jsonObject.getString("domainName");
                        businessInfo.elkDomainName = jsonObject.getString("elkDomainName");
                        SUnionSdkUtils.businessInfos[i] = businessInfo;
                        // The domainNames array keeps the same index as businessInfos and is later
                        // sent whole to the client as httpDomainName.
                        SUnionSdkUtils.domainNames[i] = businessInfo.domainName;
                        Log.d("ProHelper", "read business " + businessInfo.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("ProHelper", "End of initProBusinessInfo ");
        }

        String roomId = config.getLiveRoomId();
        Log.i("Config", "initSpConfig roomId " + roomId);

        try {
            // The uid is created once and persisted, so later inits and all start paths reuse it
            // when no user id is configured. commit writes synchronously before init continues.
            SharedPreferences sp = SpConst.getSharedPrefs(context);
            SpConst.uid = sp.getString("sqcloud_uid", null);
            if (SpConst.uid == null) {
                // Takes the absolute value of an int from a Random seeded with the current time,
                // stored as a decimal string.
                SpConst.uid = "" + Math.abs(new Random(System.currentTimeMillis()).nextInt());

                sp.edit().putString("sqcloud_uid", SpConst.uid).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-empty live room id replaces the stored one; an empty one keeps the previous value.
        if (!TextUtils.isEmpty(roomId)) {
            SpConst.liveRoomId = roomId;
        }

        ErrMessage.initMessage(context);
        // Without a caller callback, a CloudCallbackImpl wrapping the init listener is created. A
        // supplied callback is used as is, and it receives StartConfig updates only if it is
        // itself a CloudCallbackImpl.
        if (cloudCallback == null) {
            this.cloudCallback = new CloudCallbackImpl(context, config.getSdkInitListener());
        } else {
            this.cloudCallback = cloudCallback;
        }

        CloudAppEnv appEnv = config.getAppEnv();
        CloudType cloudType = config.getCloudType();

        // 依次为 projectId、memberId
        String[] businessIds = new String[2];
        // Chooses default project and member ids per environment; any environment not listed gets
        // the same pair as PRO_CLUSTER.
        if (appEnv == CloudAppEnv.PRO_CLUSTER) {
            businessIds[0] = "YOUR_CLUSTER_PROJECT_ID";
            businessIds[1] = "";
        } else if (appEnv == CloudAppEnv.PRO) {
            businessIds[0] = "YOUR_PRO_PROJECT_ID";
            businessIds[1] = "";
        } else if (appEnv == CloudAppEnv.LOCAL) {
            businessIds[0] = "";
            businessIds[1] = "";
        } else {
            businessIds[0] = "YOUR_CLUSTER_PROJECT_ID";
            businessIds[1] = "";
        }

        String[] specifiedStrings = null;
        // When the loaded config has a non-empty allInOneBusinessInfo object, ids come from
        // SUnionSdkUtils.getBusinessIds. The key is game for CLOUD_TYPE_APP and phone otherwise,
        // with row 2 taken for PRO_CLUSTER and row 1 for PRO. Other environments keep the defaults
        // above.
        JSONObject allInOneBusinessInfo = Constants.loadConfig().optJSONObject("allInOneBusinessInfo");
        boolean specifyAllInOneBusinessInfo = (allInOneBusinessInfo != null && allInOneBusinessInfo.length() > 0);
        if (specifyAllInOneBusinessInfo) {
            if (appEnv == CloudAppEnv.PRO_CLUSTER) {
                if (cloudType == CloudType.CLOUD_TYPE_APP) {
                    specifiedStrings = SUnionSdkUtils.getBusinessIds("game")[2];
                } else {
                    specifiedStrings = SUnionSdkUtils.getBusinessIds("phone")[2];
                }
            } else if (appEnv == CloudAppEnv.PRO) {
                if (cloudType == CloudType.CLOUD_TYPE_APP) {
                    specifiedStrings = SUnionSdkUtils.getBusinessIds("game")[1];
                } else {
                    specifiedStrings = SUnionSdkUtils.getBusinessIds("phone")[1];
                }
            }
        }

        if (specifiedStrings != null) {
            Log.d("ProHelper", " using specifyAllInOneBusinessInfo ");
            businessIds = specifiedStrings;
        }

        String projectId;
        // Only a two-element array is split into project and member id. Any other length gives an
        // empty project id and leaves memberId at its previous value.
        if (businessIds.length == 2) {
            projectId = businessIds[0];
            memberId = businessIds[1];
        } else {
            projectId = "";
        }

        BusinessInfo configProBusinessInfo = config.getBusinessInfo();
        Log.d("CloudSdk", "sdkConfig  businessInfo is null ? " + (configProBusinessInfo == null));
        // A non-empty upper-layer proId or memId overrides the id chosen above.
        if (configProBusinessInfo != null) {
            if (!TextUtils.isEmpty(configProBusinessInfo.proId)) {
                projectId = configProBusinessInfo.proId;

                Log.d("CloudSdk", " using upLayer projectId " + projectId);
            }

            if (!TextUtils.isEmpty(configProBusinessInfo.memId)) {
                memberId = configProBusinessInfo.memId;

                Log.d("CloudSdk", " using upLayer memberId " + memberId);
            }
        }

        Bundle initBundle = new Bundle();
        initBundle.putBoolean("isH265", config.isSupport265());
        initBundle.putBoolean("enableStretch", config.isEnableStretch());
        initBundle.putString("projectId", projectId);
        initBundle.putBoolean("enableProgressBar", true);
        initBundle.putBoolean("enable_share_tphd", Constants.isEnableShareTphd());
        initBundle.putInt("errMaxTimesClearCache", config.getClearCacheErrTimes());
        // The texture-based video view is enabled unless SURFACEVIEW is requested; a null render
        // view counts as texture.
        if (config.getRenderView() != null && config.getRenderView() == SdkConfig.RenderView.SURFACEVIEW) {
            initBundle.putBoolean("enable_videoview_texture", false);
        } else {
            initBundle.putBoolean("enable_videoview_texture", true);
        }
        // Passes along whether CloudSdkSuper has already loaded the native libraries.
        initBundle.putBoolean("isNotNeedLoadLibsInAcs", CloudSdkSuper.isLoadedSo);

        // An MTU is sent only when it is positive; otherwise the key is left out.
        if (config.getMtuUdp() > 0) {
            initBundle.putInt("mtu", config.getMtuUdp());
        }

        // A platform given at init is stored in SPlatform. The client API choice always follows
        // SPlatform, so without one here, an earlier platform setting stays in effect.
        if (config.getPlatform() != null) {
            Log.d("CloudSdk", "isUseCpcPlatform from upLayer " + config.getPlatform());
            SPlatform.setPlatformType(config.getPlatform());
        }
        CloudAppClient.useCpcApi(SPlatform.isCpcPlatform());

        if (!TextUtils.isEmpty(config.getBusinessChannelCode())) {
            Log.i("CloudSdk", "getBusinessChannelCode = " + config.getBusinessChannelCode());
            CloudAppClient.setClientGroupCode(config.getBusinessChannelCode());
        }

        // The upper-layer BusinessInfo is used by reference when present, so the fallback values
        // filled in below are written into the caller's object; otherwise a fresh empty object is
        // used.
        BusinessInfo info = configProBusinessInfo != null ? configProBusinessInfo : new BusinessInfo();
        CloudAppEnv proCloudAppEnv = config.getAppEnv();
        BusinessInfo proBusinessInfo;
        // Picks the built-in entry by environment enum position: 0 takes the first entry, 3 the
        // second, and every other position the third. A missing or short array, or a null
        // environment, throws; the throw is caught and leaves proBusinessInfo null, so no
        // fallbacks apply. A slot left null by a parse failure has the same effect.
        try {
            int ordinal = proCloudAppEnv.ordinal();
            if (ordinal == 0) {
                proBusinessInfo = SUnionSdkUtils.businessInfos[0];
            } else if (ordinal == 3) {
                proBusinessInfo = SUnionSdkUtils.businessInfos[1];
            } else {
                proBusinessInfo = SUnionSdkUtils.businessInfos[2];
            }
        } catch (Exception e) {
            Log.e("ProHelper", "ProBusinessInfo is null");
            proBusinessInfo = null;
        }

        // The license id and server token come from the upper layer when non-empty, and from the
        // built-in entry otherwise.
        if (TextUtils.isEmpty(info.appLicenseId) && proBusinessInfo != null) {
            info.appLicenseId = proBusinessInfo.appLicenseId;
        }
        if (TextUtils.isEmpty(info.serverToken) && proBusinessInfo != null) {
            info.serverToken = proBusinessInfo.serverToken;
        }

        // A non-empty upper-layer domain replaces the domain of the configured environment before
        // the client is initialized.
        if (!TextUtils.isEmpty(info.domainName)) {
            SUnionSdkUtils.updateDomainName(config.getAppEnv(), info.domainName);
        }

        initBundle.putString("aid", info.appLicenseId);
        if (!TextUtils.isEmpty(info.appKey)) {
            initBundle.putString("ak", info.appKey);
        }
        initBundle.putString("userToken", info.serverToken);
        // Sends the whole domainNames array, with the same indexes as businessInfos, rather than
        // one selected domain.
        if (SUnionSdkUtils.domainNames != null) {
            Log.d("CloudSdk", "getProDomainames " + SUnionSdkUtils.domainNames);
            initBundle.putStringArray("httpDomainName", SUnionSdkUtils.domainNames);
        }

        if (!TextUtils.isEmpty(info.bakTopDomainName)) {
            initBundle.putString("bakTopDomainName", info.bakTopDomainName);
        }

        if (!TextUtils.isEmpty(info.userId)) {
            initBundle.putString("userId", info.userId);
        }

        // The ELK domain follows the same fallback rule, and its key is left out when neither
        // source has a value.
        if (TextUtils.isEmpty(info.elkDomainName) && proBusinessInfo != null) {
            info.elkDomainName = proBusinessInfo.elkDomainName;
        }


        if (!TextUtils.isEmpty(info.elkDomainName)) {
            initBundle.putString("elkDomainName", info.elkDomainName);
        }

        if (config.getScreenshotInterval() > 0) {
            initBundle.putInt("screenshotInterval", config.getScreenshotInterval());
        }

        // Uses the built-in member id only when neither the upper-layer BusinessInfo nor the
        // business ids supplied one, and then copies it into info as well.
        if (TextUtils.isEmpty(info.memId) && TextUtils.isEmpty(memberId) && proBusinessInfo != null) {
            memberId = proBusinessInfo.memId;
            info.memId = memberId;
            Log.d("CloudSdk", " using configProBusinessInfo memberId " + memberId);
        }
        initBundle.putString("memberId", memberId);

        // The client is initialized only after every id and option above is resolved. The upload
        // listener, player type, member id and stream parameters are applied after this call.
        CloudAppClient.init(context, this.cloudCallback, config.getAppEnv(), config.isEnableLog(), initBundle);
        CloudAppClient.setUploadGlobalListener(uploadListener);
        // Box builds force the RTSA player here; a later start with protocol 1 or 2 can still
        // replace it.
        if (Constants.isBoxRTSA()) {
            CloudAppClient.setPlayerType(PlayerType.PLAYER_RTSA);
        }

        CloudAppClient.setMemberId(memberId);
        if (Constants.isBoxStream()) {
            CloudAppClient.setRtsa2StreamParams(false, 2, 30);
        }

        // The watcher survives repeated initImpl calls until fini. Its recent-task callback only
        // logs, and its home callback does nothing.
        if (recentClickCallback == null) {
            recentClickCallback = new RecentClickWatcher(context, new RecentClickWatcher.Listener() {

                @Override
                public void onRecentClick() {
                    Log.i("CloudSdk", " onRecentClick notify ");
                }

                @Override
                public void onHomeClick() {
                }
            });
        }

        // The update check runs only on the first init after construction or after fini, because
        // initialized is still false at this point.
        if (!initialized) {
            Log.d("CloudSdk", "init checkSdkHotFixUpdate ");
            HotFixHandler.checkSdkHotFixUpdate(context, config.getBusinessChannelCode(), "", "");
        }

        // Set before the optional speed-shield collection and the success callback, so code
        // running inside the init listener already sees the SDK as initialized.
        this.initialized = true;

        // Collection runs on a new thread and only while the shared state says nothing has been
        // collected yet; fini clears that state. The speedshieldCollect flag is added to the same
        // init Bundle that the task receives.
        if (config.isEnableSpeedshieldCollect() || Constants.isEnableSpeedshieldCollect()) {
            initBundle.putBoolean("speedshieldCollect", true);
            SpeedShieldState speedShieldCollect = SpeedShieldState.Holder.INSTANCE;
            try {
                if (!speedShieldCollect.collected) {
                    new Thread(new SpeedShieldCollectTask(speedShieldCollect, initBundle)).start();
                }
            } catch (Exception e) {
                com.cylara.utils.Log.info("SpeedShieldCollect", "collectBoxData exception " + e.getMessage());
            }
        }

        Log.d("CloudSdk", "======== end of init =========");

        // Success is reported with code 200, and the JSON body's projectId field is filled from
        // memberId.
        if (config.getSdkInitListener() != null) {
            JSONObject content = new JSONObject();
            try {
                content.putOpt("action", "init");
                content.putOpt("result", "success");
                content.putOpt("code", "1");
                content.putOpt("projectId", memberId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            config.getSdkInitListener().onInitResult(200, content.toString());
        }

        return true;
    }

    /**
     * The lambda forwards crash events to onCrash; the listener is added on each initImpl call.
     */
    public final void registerCrashListener() {
        HotFixHandler.addCrashHandlerListener((threadName, errTitle, throwable) -> onCrash(threadName, errTitle, throwable));
    }

    /**
     * Resets SDK state and tears everything down through fini; a false result is only logged.
     */
    private void onCrash(String threadName, String errTitle, Throwable throwable) {
        Log.e("CloudSdk", "crashHandlerListener " + threadName + ", " + errTitle + " " + throwable.getMessage());
        SdkState.reset();
        if (!fini()) {
            Log.e("CloudSdk", "crashHandlerListener sdk fini failed ");

        }
    }

    /**
     * Works like startImpl but writes launch keys into the caller's Bundle and launches through
     * LaunchHelper with the direct tag. It also sets modeInteraction. It leaves out the domain and
     * platform switch, idleBackgroundTime, enableProgressBar, the CPC fields, extra parameters and
     * the PlayerFragment route. The same null, init and permission checks return false.
     */
    @Override
    public boolean startDirect(Context context, StartConfig config, Bundle bundle) {
        Log.i("CloudSdk", "[trace] Direct start BEGIN ------- ");
        appContext = context;
        if (sdkConfig == null || config == null || bundle == null) return false;

        ScreenshotManager.Holder.INSTANCE.setRefreshInterval(config.getScreenshotInterval());
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");

            try {
                JSONObject content = new JSONObject();
                content.put("action", "init");
                content.put("message", "Please call function init first.");
                config.getListener().onMessage(400, content.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        // ACS
        int streamingProtocol = config.getProtocol();
        Log.i("CloudSdk", "streamingProtocol " + streamingProtocol);
        if (streamingProtocol > 0) {
            if (streamingProtocol == 1) {
                CloudAppClient.setPlayerType(PlayerType.PLAYER_ACS);
            } else if (streamingProtocol == 2) {
                CloudAppClient.setPlayerType(PlayerType.PLAYER_RTSA);
            }
        }

        if (cloudCallback != null && cloudCallback instanceof CloudCallbackImpl) {
            ((CloudCallbackImpl) cloudCallback).setStartConfig(config);
        }

        // 保存状态
        startConfig = config;

        if (sdkConfig.isPermissionCheck() && !checkStoragePermission(context)) {
            JSONObject content = new JSONObject();
            try {
                content.put("action", "onUserPermission");
                content.put("message", "Need permissions: android.permission.READ_EXTERNAL_STORAGE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            config.getListener().onMessage(400, content.toString());

            return false;
        }

        // params is the caller's own Bundle, so after the call the caller sees every key written
        // below.
        Bundle params = bundle;
        params.putString("pkgName", config.getPkgName());
        params.putString("accessToken", config.getuToken());
        params.putString("secretKey", config.getuKey());
        params.putInt("hangUpTime", config.getKeepingTime());
        params.putString("userPhoneId", config.getUserPhoneId());
        params.putString("userId", TextUtils.isEmpty(config.getUserId()) ? SpConst.uid : config.getUserId());
        params.putString("config", config.getGameConfig());

        CloudType cloudType = sdkConfig.getCloudType();
        params.putString("cloud_type", cloudType == CloudType.CLOUD_TYPE_APP ? "cloudapp" : ((cloudType == CloudType.CLOUD_TYPE_GAME) ? "cloudgame" : "telribex"));
        params.putInt("vencType", sdkConfig.getEncoderType());
        params.putBoolean("useQueue", config.isQueue());
        params.putBoolean("fastLaunch", true);
        params.putInt("idleTime", config.getIdleTime());
        params.putInt("position", config.getDevicePosition());
        params.putLong("traceCostTime", System.currentTimeMillis());
        android.util.Log.i("CloudSdk", "start config orientation " + config.getOrientation() + ", cloudType " + params.getString("cloud_type"));
        params.putInt("orientation", config.getOrientation());

        if (!TextUtils.isEmpty(config.getScreenShotUrl())) {
            params.putString("screenshot_callback_url", config.getScreenShotUrl());
        }

        if (!TextUtils.isEmpty(config.getTransportMode())) {
            params.putString("transportMode", config.getTransportMode());
        }
        params.putBoolean("modeInteraction", config.isEnableModeInteractive());

        if (config.isQueue()) {
            CloudAppClient.setQueueListener(new CloudAppDefaultQueueUiListener());
        }
        if (config.getUploadAppBandwidth() != 0) {
            Log.d("CloudSdk", "setUploadBandwidth = " + config.getUploadAppBandwidth());
            CloudAppClient.setUploadBandwidth(config.getUploadAppBandwidth());
        }
        int resolution = SpConst.getResolutionState(context, config.getUserPhoneId());
        //是否竖屏锁，优先级SDK接口 > 上层本地 > 用户动态设置
        if (config.getFrameAspectType() != null) {
            Log.d("CloudSdk", "setSpecifyFrameAspect = " + config.getFrameAspectType().ordinal());
            CloudAppClient.setSpecifyFrameAspect(false, config.getFrameAspectType().ordinal());
        } else {
            if (resolution != -1) {
                CloudAppClient.setSpecifyFrameAspect(false, resolution);
            } else {
                CloudAppClient.setSpecifyFrameAspect(false, FrameAspectType.FRAME_ASPECT_NON.ordinal());
            }
        }


        Log.i("CloudSdk", " startTelriBex BEGIN costTime ------- ");
        LaunchCost.traceClickStart(params);
        return LaunchHelper.startTelriBex(context, config, params, ScreenshotManager.screenshotDir, "direct");
    }

    /**
     * Asks the client to start the package in the running session, with no init check.
     */
    @Override
    public void launchApp(String pkgName) {
        Log.d("CloudSdk", "launchApp " + pkgName);
        CloudAppClient.startGame(pkgName);
    }

    /**
     * Requests one screenshot by a route chosen from screenshotChannel. Channel 1 uses the SDK
     * route: it claims ScreenshotManager's single pending listener, then captures at once when the
     * device's IP is stored, or first asks the client for the IP through
     * ScreenshotRequestListener. Any other channel calls CloudAppClient.notifyScreenshot when the
     * channel is 0 or a callback URL is set. A null Bundle or any exception gives the listener a
     * 400 reply.
     */
    @Override
    public void notifyScreenshot(Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
        if (params == null) {
            Log.d("ScreenshotHelper", " ====== notifyScreenshot bundle is null return  ====== ");
            if (listener != null) {
                listener.onMessage(400, "\u53c2\u6570\u9519\u8bef");
            }
        } else {
            try {
                int screenshotChannel = params.getInt("screenshotChannel");
                String userPhoneId = params.getString("userPhoneId");
                String callbackUrl = params.getString("screenshot_callback_url");
                // An empty package name is replaced with a fixed default before either route uses
                // the Bundle.
                if (TextUtils.isEmpty(params.getString("pkgName"))) {
                    params.putString("pkgName", "qcom.android");
                }
                ICloudSdkApi.ScreenshotChannel sdkChannel = ICloudSdkApi.ScreenshotChannel.SDK;
                if (screenshotChannel == 1) {
                    Log.d("ScreenshotHelper", " ====== notifyScreenshot SDK  ====== ");
                    // Only one SDK-route request may be pending. While the manager still holds a
                    // listener, a new request is dropped without any reply to its listener.
                    if (screenshotHelper.listener != null) {
                        Log.d("ScreenshotHelper", "return line429");
                    } else {
                        screenshotHelper.listener = listener;
                        // A known device id with a stored IP can capture immediately. Otherwise
                        // the IP lookup runs first, and its listener carries on with the capture.
                        if (SpUtils.isExistUserId(userPhoneId) && !TextUtils.isEmpty(SpUtils.getIP(userPhoneId))) {
                            screenshotHelper.execScreenshot(params, listener);
                        } else {
                            Log.d("ScreenshotHelper", "to get phone");
                            CloudAppClient.requestUserPhoneIp(params, new ScreenshotRequestListener(screenshotHelper, params, listener));
                        }
                    }
                } else {
                    ICloudSdkApi.ScreenshotChannel urlChannel = ICloudSdkApi.ScreenshotChannel.URL;
                    // Bundle.getInt returns 0 for a missing key, so a Bundle without
                    // screenshotChannel takes the URL route.
                    if (screenshotChannel == 0 || !TextUtils.isEmpty(callbackUrl)) {
                        CloudAppClient.notifyScreenshot(params, new ScreenshotUpdateListener(screenshotHelper, callbackUrl, userPhoneId, listener));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onMessage(400, "\u53c2\u6570\u9519\u8bef");
                }
            }
        }
    }

    /**
     * Ends a pending SDK-route screenshot after a connection failure. It removes handler messages
     * with what 5501 and, if a device is pending, sends a 400 onScreenshotUpdate with an empty
     * path to the pending listener. It then clears the pending device and listener unconditionally
     * so the next request can claim them.
     */
    public void notifyScreenshotConnectFailed(String msg) {
        ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
        Log.d("ScreenshotHelper", "notifyScreenshotConnectFailed msg = " + msg);
        Handler handler = screenshotHelper.handler;
        if (handler != null) {
            handler.removeMessages(5501);
        }
        if (screenshotHelper.listener != null && !TextUtils.isEmpty(screenshotHelper.pendingUserPhoneId)) {
            JSONObject content = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                content.putOpt("action", "onScreenshotUpdate");
                data.putOpt("path", "");
                data.putOpt("deviceId", screenshotHelper.pendingUserPhoneId);
                content.putOpt("data", data);
                content.putOpt("message", msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenshotHelper.listener.onMessage(400, content.toString());
            Log.d("ScreenshotHelper", "notifyScreenshotConnectFailed " + content.toString());
        }
        screenshotHelper.pendingUserPhoneId = null;
        screenshotHelper.listener = null;
    }

    /**
     * Delivers a finished screenshot. Empty arguments or an unknown device only clear the pending
     * listener. Otherwise a repeat within half the interval is dropped. The main message goes to
     * the listener argument, else the StartConfig listener, else the init listener, with 200 when
     * the file exists and 400 when it does not. A pending SDK-route listener whose device matches
     * also gets its own copy.
     */
    public void notifyToUpLayerScreenshotUpdate(String deviceId, String path, ICloudSdkListener listener) {
        ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
        Log.d("ScreenshotHelper", "======> cb notifyToUpLayerScreenshotUpdate deviceId " + deviceId);
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(path)) {
            screenshotHelper.listener = null;
            return;
        }
        if (!SpUtils.isExistUserId(deviceId)) {
            Log.d("ScreenshotHelper", "notifyToUpLayerScreenshotUpdate not exist return");
            screenshotHelper.listener = null;
            return;
        }
        Handler handler = screenshotHelper.handler;
        if (handler != null) {
            handler.removeMessages(5501);
        }

        // 同一设备在半个截图间隔内的重复回调不再上报
        boolean isDoubleRepeat;
        // Example: with intervalMs at 10000, a second callback for the same device 3000 ms later
        // is dropped because 3000 < 5000, while one at 6000 ms is reported. Each callback stores
        // the current time whether or not it is dropped, so callbacks arriving every 3000 ms keep
        // being dropped.
        if (ScreenshotHistory.lastTimes.size() > 0 && ScreenshotHistory.lastTimes.containsKey(deviceId)) {
            long lastTime = ScreenshotHistory.lastTimes.get(deviceId).longValue();
            long elapsed = System.currentTimeMillis() - lastTime;
            Log.i("ScreenshotHistory", "isDoubleRepeat ms " + elapsed + ", intervalMs " + ScreenshotHistory.intervalMs);
            if (elapsed < ScreenshotHistory.intervalMs / 2L) {
                Log.i("ScreenshotHistory", "isDoubleRepeat < return true ");
                ScreenshotHistory.lastTimes.put(deviceId, System.currentTimeMillis());
                isDoubleRepeat = true;
            } else {
                ScreenshotHistory.lastTimes.put(deviceId, System.currentTimeMillis());
                isDoubleRepeat = false;
            }
        } else {
            // The first callback for a device records its time and is reported.
            if (!TextUtils.isEmpty(deviceId) && !ScreenshotHistory.lastTimes.containsKey(deviceId)) {
                ScreenshotHistory.lastTimes.put(deviceId, System.currentTimeMillis());
            }
            isDoubleRepeat = false;
        }

        if (isDoubleRepeat) {
            Log.d("ScreenshotHelper", "notifyToUpLayerScreenshotUpdate isDoubleRepeat return");
            screenshotHelper.listener = null;
            return;
        }

        SdkConfig currentSdkConfig = ((CloudSdk) getInstance()).getSdkConfig();
        JSONObject content = new JSONObject();
        JSONObject data = new JSONObject();
        ICloudSdkListener callback = listener;
        try {
            content.putOpt("action", "onScreenshotUpdate");
            data.putOpt("path", path);
            data.putOpt("deviceId", deviceId);
            content.putOpt("data", data);
            StartConfig currentStartConfig = ((CloudSdk) getInstance()).getStartConfig();
            // Listener precedence: the argument first, then the StartConfig listener. When both
            // are null, the init listener is used below.
            if (listener == null && currentStartConfig != null && currentStartConfig.getListener() != null) {
                callback = currentStartConfig.getListener();
            } else {
                callback = listener;
            }

            // An existing file is reported as 200 with its path. The pending listener is then
            // settled when its device matches, dropped when its device is no longer known to
            // SpUtils, and otherwise kept for a later callback.
            if (new File(path).exists()) {
                if (callback != null) {
                    callback.onMessage(200, content.toString());
                    Log.d("ScreenshotHelper", "notifyToUpLayerScreenshotUpdate  success " + content.toString());
                } else if (currentSdkConfig.getSdkInitListener() != null) {
                    currentSdkConfig.getSdkInitListener().onMessage(200, content.toString());
                }
                if (screenshotHelper.listener != null) {
                    if (!TextUtils.isEmpty(screenshotHelper.pendingUserPhoneId) && screenshotHelper.pendingUserPhoneId.equals(deviceId)) {
                        screenshotHelper.listener.onMessage(200, content.toString());
                        Log.d("ScreenshotHelper", "notifyToUpLayerScreenshotUpdate specify cb success " + content.toString());
                        screenshotHelper.pendingUserPhoneId = null;
                        screenshotHelper.listener = null;
                        return;
                    }
                    if (!SpUtils.isExistUserId(screenshotHelper.pendingUserPhoneId)) {
                        screenshotHelper.pendingUserPhoneId = null;
                        screenshotHelper.listener = null;
                        Log.i("ScreenshotHelper", " notifyToUpLayerScreenshotUpdate isExistUserId not clear ");
                        return;
                    }
                    Log.i("ScreenshotHelper", " notifyToUpLayerScreenshotUpdate nothing ");
                }
                return;
            }

            // A missing file sends the same JSON plus a fixed message with code 400, following the
            // same listener and pending-listener rules.
            content.putOpt("message", "\u622a\u56fe\u6587\u4ef6\u4e0d\u5b58\u5728, \u8bf7\u786e\u8ba4\u662f\u5426\u5df2\u5f00\u542f\u4e91\u673a");
            if (callback != null) {
                callback.onMessage(400, content.toString());
                Log.d("ScreenshotHelper", "notifyToUpLayerScreenshotUpdate  failed " + content.toString());
            } else if (currentSdkConfig.getSdkInitListener() != null) {
                currentSdkConfig.getSdkInitListener().onMessage(400, content.toString());
            }
            if (screenshotHelper.listener != null) {
                if (!TextUtils.isEmpty(screenshotHelper.pendingUserPhoneId) && screenshotHelper.pendingUserPhoneId.equals(deviceId)) {
                    screenshotHelper.listener.onMessage(400, content.toString());
                    Log.d("ScreenshotHelper", "notifyToUpLayerScreenshotUpdate specify cb failed " + content.toString());
                    screenshotHelper.pendingUserPhoneId = null;
                    screenshotHelper.listener = null;
                    return;
                }
                if (!SpUtils.isExistUserId(screenshotHelper.pendingUserPhoneId)) {
                    screenshotHelper.pendingUserPhoneId = null;
                    screenshotHelper.listener = null;
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception reports 400 with a fixed message to the chosen listener and clears the
            // pending request.
            e.printStackTrace();
            try {
                content.putOpt("message", "\u622a\u56fe\u4e0d\u5b58\u5728");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (callback != null) {
                callback.onMessage(400, content.toString());
            } else if (currentSdkConfig.getSdkInitListener() != null) {
                currentSdkConfig.getSdkInitListener().onMessage(400, content.toString());
            }
            screenshotHelper.pendingUserPhoneId = null;
            screenshotHelper.listener = null;
        }
    }

    /**
     * Same as the two-argument form with no device list.
     */
    @Override
    public void initSdkLineScreenshot(Bundle params) {
        initSdkLineScreenshot(params, null);
    }

    /**
     * Without a device list, it reconnects the devices stored by setDeviceList. Devices that
     * already have an IP and a cached license are skipped, the rest get an IP request, and the
     * request count plus the list go to connectInAppStart. With a list, the devices are connected
     * through connectCombinedDevices instead. In both cases a non-null params triggers the crash
     * log upload.
     */
    @Override
    public void initSdkLineScreenshot(Bundle params, List<ScreenshotDevice> deviceList) {
        if (deviceList == null || deviceList.size() == 0) {
            Log.d("CloudSdk", "initSdkLineScreenshot" + params);
            ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
            // Works on a copy so the per-device userPhoneId does not land in the caller's Bundle;
            // the one copy is reused, and its userPhoneId is replaced for each device.
            Bundle requestParams = new Bundle();
            requestParams.putAll(params);
            if (screenshotHelper.userPhoneIdList != null && screenshotHelper.userPhoneIdList.size() > 0) {
                // Example: with three stored devices, one of which already has an IP and a
                // license, two IP requests are sent and 2 is passed on.
                int requestCount = 0;
                for (String userPhoneId : screenshotHelper.userPhoneIdList) {
                    if (!TextUtils.isEmpty(SpUtils.getIP(userPhoneId)) && CloudAppClient.checkIsHasLicenseCache(userPhoneId)) {
                        Log.d("ScreenshotHelper", "connectWsLineScreenshotAppRestart has existed continue");
                        continue;
                    }
                    requestParams.putString("userPhoneId", userPhoneId);
                    Log.d("ScreenshotHelper", "connectWsLineScreenshotAppRestart requestUserPhoneIp " + userPhoneId);
                    CloudAppClient.requestUserPhoneIp(requestParams, null);
                    requestCount++;
                }
                screenshotHelper.connectInAppStart(requestCount, params, screenshotHelper.userPhoneIdList);
            }
        } else {
            Log.d("CloudSdk", "initSdkLineScreenshot" + params + ", " + deviceList.size());
            ScreenshotManager.Holder.INSTANCE.connectCombinedDevices(params, deviceList);
        }

        if (null != params) {
            CrashHandler.uploadCrashLog(appContext, params);
        }
    }

    /**
     * Polls for the screenshot URL. Success passes the raw message on with 200. An error first
     * goes through handleInvalidToken, which may send onFailureConnect to the init listener, and
     * then to the listener with 400.
     */
    @Override
    public void pollingGetScreenshot(Bundle bundle, ICloudSdkListener sdkListener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }

        CloudAppClient.pollingGetCaptureScreenshotUrl(new IRequestListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d("CloudSdk", " ====== pollingGetScreenshot onSuccess ====== " + msg);
                if (null != sdkListener) {
                    sdkListener.onMessage(200, msg);
                }
            }

            @Override
            public void onError(String msg) {
                Log.d("CloudSdk", " ====== pollingGetScreenshot onError ====== " + msg);
                handleInvalidToken(CloudSdk.this, msg);

                if (null != sdkListener) {
                    sdkListener.onMessage(400, msg);
                }
            }
        });
    }

    /**
     * Wraps the URL string in a JSON object with funcName install_urls and sends it as an
     * extension message. Empty input is ignored, and there is no init check.
     */
    @Override
    public void sendInstallUrlsToCloud(String urls) {
        if (TextUtils.isEmpty(urls)) {
            Log.d("CloudSdk", " postInstallUrls urls is null ");
            return;
        }
        try {
            JSONObject reqBodyObj = new JSONObject();
            reqBodyObj.putOpt("funcName", "install_urls");
            reqBodyObj.put("data", urls);
            CloudAppClient.sendExtMessageToCloud(reqBodyObj.toString());
            Log.d("CloudSdk", " postInstallUrls is  " + reqBodyObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the client and maps its success and error to 200 and 400 on the listener;
     * nothing happens before init.
     */
    @Override
    public void switchTelriBexClassify(Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.switchTelriBexClassify(params, new IRequestListener() {
            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    listener.onMessage(200, content);
                }
            }

            @Override
            public void onError(String err) {
                if (listener != null) {
                    listener.onMessage(400, err);
                }
            }
        });
    }

    /**
     * Pushes new client credentials; ignored before init.
     */
    @Override
    public void updateTokenAndSecret(String accessToken, String secretKey) {
        Log.d("CloudSdk", "updateTokenAndSecret ");
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.updateTokenAndSecret(accessToken, secretKey);
    }

    /**
     * Passes the backup top domains straight to the client, with no init check.
     */
    @Override
    public void updateTopDomainNames(String domainNames, boolean isPre) {
        Log.d("CloudSdk", "updateTopDomainNames " + domainNames + ", " + isPre);
        CloudAppClient.updateBakTopDomainDomainNames(domainNames, isPre);
    }

    /**
     * Returns the region id reported by the client for the target machine.
     */
    @Override
    public long getCurrentDeviceRegionId() {
        return CloudAppClient.getTargetMachineRegionId();
    }

    /**
     * True only when all three markers appear anywhere in the string, as in
     * open/params?s=1&k=2&t=3; their order and values are not checked.
     */
    @Override
    public boolean verifyJoinLinkParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.contains("open/params?s=") && url.contains("&k=") && url.contains("&t="));
    }

    /**
     * 加入游戏
     *
     * @param url  加入地址
     * @param conf 启动配置
     */
    @Override
    public void joinCloudGame(Context context, String url, StartConfig conf) {
        // Joins an existing session. For URLs containing /game.html?, the query is split on
        // paramSeparator, and the text after each known prefix is copied into its Bundle key. A
        // StartConfig then sets the device and user ids, overrides the credentials when both token
        // and key are non-empty, and picks the live-play activity, the SDK player activity or a
        // direct CloudAppClient.join. Without a StartConfig it joins directly with the parsed
        // values. The call is ignored before init or for an empty URL.
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }

        if (TextUtils.isEmpty(url)) return;

        Bundle params = new Bundle();

        if (url.contains("/game.html?")) {
            // Example: /game.html?s=abc&p=pkg&t=tok splits into /game.html?s=abc, p=pkg and t=tok,
            // giving roomSession abc, pkgs pkg and accessToken tok. The first segment matches
            // because indexOf searches inside the whole segment.
            String[] segments = url.split(paramSeparator);
            for (String segment : segments) {
                int index = segment.indexOf(sessionPrefix);
                if (index >= 0) {
                    String query = segment.subSequence(index + sessionPrefix.length(), segment.length()).toString();
                    params.putString("roomSession", query);
                }

                index = segment.indexOf(pkgsPrefix);
                if (index >= 0) {
                    String query = segment.subSequence(index + pkgsPrefix.length(), segment.length()).toString();
                    params.putString("pkgs", query);
                }

                index = segment.indexOf(secretPrefix);
                if (index >= 0) {
                    String query = segment.subSequence(index + secretPrefix.length(), segment.length()).toString();
                    params.putString("secretKey", query);
                }

                index = segment.indexOf(tokenPrefix);
                if (index >= 0) {
                    String query = segment.subSequence(index + tokenPrefix.length(), segment.length()).toString();
                    params.putString("accessToken", query);
                }

                index = segment.indexOf(userPhonePrefix);
                if (index >= 0) {
                    String query = segment.subSequence(index + userPhonePrefix.length(), segment.length()).toString();
                    params.putString("userPhoneId", query);
                }

                index = segment.indexOf(ownerPrefix);
                if (index >= 0) {
                    String query = segment.subSequence(index + ownerPrefix.length(), segment.length()).toString();
                    params.putString("owner", query);
                }
            }
        }

        if (conf != null) {
            // The join becomes the saved start, and when the callback is a CloudCallbackImpl it is
            // given the join's listener.
            this.startConfig = conf;
            if (this.cloudCallback != null && this.cloudCallback instanceof CloudCallbackImpl) {
                ((CloudCallbackImpl) this.cloudCallback).setCloudSdkListener(conf.getListener());
            }

            if (!TextUtils.isEmpty(conf.getuToken()) && !TextUtils.isEmpty(conf.getuKey())) {
                params.putString("accessToken", conf.getuToken());
                params.putString("secretKey", conf.getuKey());
            }

            // userPhoneId is taken from the StartConfig, replacing any d= value parsed from the
            // URL.
            params.putString("userPhoneId", conf.getUserPhoneId());
            params.putString("userId", TextUtils.isEmpty(conf.getUserId()) ? SpConst.uid : conf.getUserId());

            // Both activity routes set FLAG_ACTIVITY_NEW_TASK because context need not be an
            // Activity, and Android requires that flag when starting an activity from a
            // non-Activity context. The live-play route also forces orientation to 1.
            if (conf.isJoinUseLivePlayUI()) {
                Log.i("CloudSdk", "joinCloudGame with livePlayUI");
                params.putInt("orientation", 1);
                Intent intent = new Intent(context, CloudJoinLivePlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("method", "join");
                intent.putExtras(params);
                context.startActivity(intent);
            } else if (!conf.isUseStreamAcsPayerUI()) {

                Log.d("CloudSdk", "joinCloudGame with customize ui");
                Intent intent = new Intent(context, CloudPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("method", "join");
                intent.putExtras(params);
                context.startActivity(intent);
            } else {
                // The direct join uses the persisted uid, replacing the user id set from the
                // StartConfig above, and turns the menu on.
                params.putString("userId", SpConst.uid);
                params.putBoolean("show_menu", true);
                CloudAppClient.join(null, params);
            }
        } else {
            params.putString("userId", SpConst.uid);
            params.putBoolean("show_menu", true);
            CloudAppClient.join(null, params);
        }
    }

    /**
     * Prefixes that joinCloudGame uses to parse join links; they are public and mutable, so
     * changing them changes how links are read.
     */
    public String paramSeparator = "&";
    public String sessionPrefix = "s=";
    public String pkgsPrefix = "p=";
    public String secretPrefix = "k=";
    public String tokenPrefix = "t=";
    public String userPhonePrefix = "d=";
    public String ownerPrefix = "o=";

    /**
     * Forwards the distribution request; the client's success and error reach the listener as 200
     * and 400, and nothing is sent before init.
     */
    @Override
    public void requestDeviceDistribute(Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.requestDeviceDistribute(params, new IRequestListener() {
            @Override
            public void onSuccess(String content) {
                Log.d("CloudSdk", " ====== requestDeviceDistribute onSuccess ====== " + content);

                if (null != listener) {
                    listener.onMessage(200, content);
                }
            }

            @Override
            public void onError(String err) {
                Log.d("CloudSdk", " ====== requestDeviceDistribute onError ====== " + err);

                if (null != listener) {
                    listener.onMessage(400, err);
                }
            }
        });
    }

    /**
     * Same pattern as requestDeviceDistribute, for the device list query.
     */
    @Override
    public void requestDeviceList(Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.requestDeviceList(params, new IRequestListener() {
            @Override
            public void onSuccess(String content) {
                Log.d("CloudSdk", " ====== requestDeviceList onSuccess ====== " + content);

                if (null != listener) {
                    listener.onMessage(200, content);
                }
            }

            @Override
            public void onError(String err) {
                Log.d("CloudSdk", " ====== requestDeviceList onError ====== " + err);
                if (null != listener) {
                    listener.onMessage(400, err);
                }
            }
        });
    }

    /**
     * Same pattern as requestDeviceDistribute, for device renewal.
     */
    @Override
    public void requestDeviceRenewal(Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.requestDeviceRenewal(params, new IRequestListener() {
            @Override
            public void onSuccess(String content) {
                Log.d("CloudSdk", " ====== requestDeviceRenewal onSuccess ====== " + content);

                if (null != listener) {
                    listener.onMessage(200, content);
                }
            }

            @Override
            public void onError(String err) {
                Log.d("CloudSdk", " ====== requestDeviceRenewal onError ====== " + err);
                if (null != listener) {
                    listener.onMessage(400, err);
                }
            }
        });
    }

    /**
     * Returns true once the request is issued, not when it succeeds. Errors go through
     * handleInvalidToken before the 400 reaches the listener.
     */
    @Override
    public boolean requestShareDeviceApi(CloudShareApiType type, Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }
        CloudAppClient.invokeCloudShareApi(type, params, new IRequestListener() {
            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    listener.onMessage(200, content);
                }
            }

            @Override
            public void onError(String err) {
                Log.i("CloudSdk", "requestShareDeviceApi onError " + err);
                handleInvalidToken(CloudSdk.this, err);
                if (listener != null) {
                    listener.onMessage(400, err);
                }
            }
        });
        return true;
    }

    /**
     * Dispatches one rights operation by type, reading its arguments from params. Only
     * RIGHTS_GRANT and RIGHTS_ROOM_REFRESH report back through the listener; the other types
     * return true as soon as the client call returns. An exception, such as a null params for a
     * type that reads it, returns false.
     */
    @Override
    public boolean requestTphdApi(CloudTphdRightsApiType type, Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }
        try {
            if (type == CloudTphdRightsApiType.RIGHTS_ADD) {
                CloudAppClient.rightsAdd(params.getString("permissions"), params.getStringArray("token_array"));
            } else if (type == CloudTphdRightsApiType.RIGHTS_APPLY) {
                CloudAppClient.rightsApply(params.getString("accessToken"), params.getString("permissions"),
                        params.getString("owner"));
            } else if (type == CloudTphdRightsApiType.RIGHTS_AUDIT) {
                // getInt returns 0 when audit_status is missing from params.
                CloudAppClient.rightsAudit(params.getString("permissions"), params.getString("accessToken"),
                        params.getInt("audit_status"), params.getString("owner"));
            } else if (type == CloudTphdRightsApiType.RIGHTS_GRANT) {
                CloudAppClient.roomRightGrant(params, new IRequestListener() {
                    @Override
                    public void onSuccess(String content) {
                        if (listener != null) {
                            listener.onMessage(200, content);
                        }
                    }

                    @Override
                    public void onError(String err) {
                        if (listener != null) {
                            listener.onMessage(400, err);
                        }
                    }
                });
            } else if (type == CloudTphdRightsApiType.RIGHTS_CANCEL) {
                CloudAppClient.rightsCancel(params.getString("permissions"), params.getString("accessToken"));
            } else if (type == CloudTphdRightsApiType.RIGHTS_ROOM_CLOSE) {
                CloudAppClient.roomClose();
            } else if (type == CloudTphdRightsApiType.RIGHTS_VISITOR_EXIT) {
                CloudAppClient.visitorExit(params.getStringArray("token_array"));
            } else if (type == CloudTphdRightsApiType.RIGHTS_ROOM_REFRESH) {
                CloudAppClient.roomRightRefresh(params.getString("userId"), new IRequestListener() {
                    @Override
                    public void onSuccess(String content) {
                        if (listener != null) {
                            listener.onMessage(200, content);
                        }
                    }

                    @Override
                    public void onError(String err) {
                        if (listener != null) {
                            listener.onMessage(400, err);
                        }
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null params uses the client's no-argument reboot; otherwise params are passed through;
     * nothing happens before init.
     */
    @Override
    public void reboot(Bundle params) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }

        if (params == null) {
            CloudAppClient.reboot();
        } else {
            CloudAppClient.reboot(params);
        }
    }

    /**
     * Sends the raw string as an extension message once init has run.
     */
    @Override
    public void sendMsgToCloud(String msg) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.sendExtMessageToCloud(msg);
    }

    /**
     * Stores the message under key through the client once init has run.
     */
    @Override
    public void saveExtMessageToCloud(String key, String msg) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.saveExtMessageToCloud(key, msg);
    }

    /**
     * Same as the five-argument form with no params.
     */
    @Override
    public void uploadFileToTelriBex(String pkgName, String filePath, FileMimeType type, IRequestListener callback) {
        uploadFileToTelriBex(pkgName, filePath, type, null, callback);
    }

    /**
     * Without params, the upload gets a null device id and a false storage query; getBoolean
     * likewise returns false when the key is missing.
     */
    @Override
    public void uploadFileToTelriBex(String pkgName, String filePath, FileMimeType type, Bundle params, IRequestListener callback) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }

        String userPhoneId = null;
        boolean queryCloudStorage = false;

        if (params != null) {
            userPhoneId = params.getString("userPhoneId");
            queryCloudStorage = params.getBoolean("queryCloudStorage");
        }

        CloudAppClient.uploadFile(userPhoneId, filePath, pkgName, type, queryCloudStorage, callback);

    }

    /**
     * params must be non-null. A missing device id is filled from the saved StartConfig, or with a
     * random UUID when that has none, before the client logs are uploaded. The outcome arrives
     * only through the listener, and the method returns false in every case.
     */
    @Override
    public boolean requestUploadSdkLogs(Bundle params, ICloudSdkListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }

        String userPhoneId = params.getString("userPhoneId");
        if (TextUtils.isEmpty(userPhoneId)) {
            StartConfig config = getStartConfig();
            if (config != null && !TextUtils.isEmpty(config.getUserPhoneId())) {
                params.putString("userPhoneId", getStartConfig().getUserPhoneId());
            } else {
                userPhoneId = UUID.randomUUID().toString();
                params.putString("userPhoneId", userPhoneId);
            }

        }

        CloudAppClient.uploadClientLogs(params, new IRequestListener() {
            @Override
            public void onSuccess(String content) {
                if (listener != null) {
                    listener.onMessage(200, content);
                }
            }

            @Override
            public void onError(String err) {
                if (listener != null) {
                    listener.onMessage(400, err);
                }
            }

        });
        return false;
    }

    /**
     * Forwards the cancel request to the client once init has run.
     */
    @Override
    public void cancelUploadFile(String userPhoneId, String filePath, IRequestListener listener) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }

        CloudAppClient.cancelUploadFile(userPhoneId, filePath, listener);
    }

    /**
     * Returns null before init; otherwise returns the client's set of files still uploading.
     */
    @Override
    public Set<String> getUploadingFiles() {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return null;
        }
        return CloudAppClient.getUploadingList();
    }

    /**
     * Sends a key code to the session, with no init check.
     */
    @Override
    public void sendKeyEvent(int key) {
        CloudAppClient.sendKeyEvent(key);
    }

    // token 失效时通知上层连接失败
    public static boolean handleInvalidToken(CloudSdk cloudSdk, String err) {
        // Returns true when ErrMessage recognizes err as an invalid-token error, and then, if an
        // init listener exists, sends it an onFailureConnect message with code 5021002, delivered
        // with status 200. Any other error returns false and sends nothing.
        if (ErrMessage.checkInvalidToken(err)) {
            String message = Utils.buildCallbackMessage("onFailureConnect", 5021002, "", null);

            if (cloudSdk.sdkConfig != null && cloudSdk.sdkConfig.getSdkInitListener() != null) {
                cloudSdk.sdkConfig.getSdkInitListener().onMessage(200, message);
            }

            return true;
        }

        return false;
    }

    /**
     * Opens a device shared by another user through LaunchHelper with the share tag. Unlike
     * startImpl, it checks init before the null checks, sends sharedToken and optional
     * permissions, sets fastLaunch false and sends orientation only when it is non-zero. It skips
     * the platform, player type, queue listener and frame aspect setup, and its extra parameters
     * are copied last, overriding earlier keys.
     */
    @Override
    public boolean openSharedDevice(Context context, StartConfig config) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }

        appContext = context;
        if (sdkConfig == null || config == null) {
            return false;
        }

        ScreenshotManager.Holder.INSTANCE.setRefreshInterval(config.getScreenshotInterval());
        if (cloudCallback != null && cloudCallback instanceof CloudCallbackImpl) {
            ((CloudCallbackImpl) cloudCallback).setStartConfig(config);
        }
        // 保存状态
        startConfig = config;

        // 如果sdkConfig的权限校验开关是开启，则需要校验权限
        // 否则跳过动态权限检查
        if (sdkConfig.isPermissionCheck()) {
            if (!checkStoragePermission(context)) {
                JSONObject content = new JSONObject();
                try {
                    content.put("action", "onUserPermission");
                    content.put("message", "Need permissions: android.permission.READ_EXTERNAL_STORAGE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                config.getListener().onMessage(400, content.toString());
                return false;
            }
        }
        Bundle params = new Bundle();
        params.putString("pkgName", config.getPkgName());
        params.putString("accessToken", config.getuToken());
        params.putString("secretKey", config.getuKey());
        params.putInt("hangUpTime", config.getKeepingTime());
        params.putString("sharedToken", config.getSharedToken());
        params.putString("userPhoneId", config.getUserPhoneId());
        params.putString("userId", TextUtils.isEmpty(config.getUserId()) ? SpConst.uid : config.getUserId());
        params.putString("config", config.getGameConfig());
        params.putInt("vencType", sdkConfig.getEncoderType());
        params.putInt("position", config.getDevicePosition());
        params.putBoolean("useQueue", config.isQueue());
        params.putBoolean("fastLaunch", false);
        params.putInt("idleTime", config.getIdleTime());
        if (config.getOrientation() != 0) {
            params.putInt("orientation", config.getOrientation());
        }

        if (!TextUtils.isEmpty(config.getScreenShotUrl())) {
            params.putString("screenshot_callback_url", config.getScreenShotUrl());
        }

        if (!TextUtils.isEmpty(config.getPhonePermissions())) {
            params.putString("permissions", config.getPhonePermissions());
        }

        if (config.getExpendParams() != null) {
            params.putAll(config.getExpendParams());
        }

        return LaunchHelper.startTelriBex(context, config, params, ScreenshotManager.screenshotDir, "share");
    }

    /**
     * Disconnects every screenshot device through the client, with no init check.
     */
    @Override
    public void stopScreenShot() {
        CloudAppClient.disconnectDevices();
    }

    /**
     * Turning group control on copies initBundle and marks it as group control. When
     * skipUserPhoneId and the token, secret and user id are all present, it connects every device
     * from setDeviceList except the skipped one, tagged with the current platform. With an empty
     * skipUserPhoneId nothing is connected. Turning it off disconnects all devices.
     */
    @Override
    public void groupControl(boolean isOpen, Bundle initBundle, String skipUserPhoneId) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        Log.d("CloudSdk", "groupCtrl- startGroupControl isOpen " + isOpen);
        if (isOpen) {
            Bundle params = new Bundle(initBundle);
            params.putBoolean("groupControl", true);

            ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
            Log.d("ScreenshotHelper", "groupCtrl- startWsExcludeUserPhoneId excludeUserPhoneId " + skipUserPhoneId);
            if (!TextUtils.isEmpty(skipUserPhoneId)) {
                String accessToken = params.getString("accessToken");
                String secretKey = params.getString("secretKey");
                String userId = params.getString("userId");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(secretKey) && !TextUtils.isEmpty(userId)
                        && screenshotHelper.userPhoneIdList != null && screenshotHelper.userPhoneIdList.size() > 0) {
                    ArrayList<ScreenshotDevice> deviceList = new ArrayList<>(screenshotHelper.userPhoneIdList.size());
                    for (String userPhoneId : screenshotHelper.userPhoneIdList) {
                        if (skipUserPhoneId.equals(userPhoneId)) {
                            continue;
                        }
                        ScreenshotDevice device = new ScreenshotDevice();
                        device.userPhoneId = userPhoneId;
                        device.tempToken = accessToken;
                        device.tempSecret = secretKey;
                        device.userId = userId;
                        device.platform = SPlatform.isCpcPlatform() ? SPlatform.PlatformType.CPC
                                : SPlatform.PlatformType.SQC;
                        deviceList.add(device);
                    }
                    screenshotHelper.connectCombinedDevices(params, deviceList);
                }
            }
        } else {
            CloudAppClient.disconnectDevices();
        }
    }

    /**
     * Sends a sensorsShaking action. open 1 adds event open, 0 or any other non-negative value
     * adds close, and a negative value sends no event field. The return value is false both before
     * init and after sending.
     */
    @Override
    public boolean sensorShaking(int open) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }
        try {
            JSONObject reqData = new JSONObject();
            reqData.putOpt("type", "sensorsShaking");
            if (open >= 0) {
                reqData.putOpt("event", open == 1 ? "open" : "close");
            }
            CloudAppClient.sendActionEvent("", reqData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes the root status and callback to the client once init has run.
     */
    @Override
    public void root(int status, IRequestListener callback) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        CloudAppClient.root(status, callback);
    }

    /**
     * Acts only while a start is saved: it cleans that StartConfig and registers cloudCallback
     * with the client again. fini calls it before clearing startConfig, and reversing that order
     * would skip the cleanup.
     */
    public void exitStreaming() {
        Log.e("CloudSdk", " exitStreaming ");
        if (startConfig != null) {
            Log.e("CloudSdk", " ------ clean -------- ");
            startConfig.clean();

            CloudAppClient.setCallBack(cloudCallback);
        }
    }

    /**
     * For multiplexed SDK configs, the keep time of the saved start is pushed to the client before
     * stopping. After stopping, an Activity context is finished and any other context is left
     * alone.
     */
    @Override
    public boolean stop(Context context) {
        Log.e("CloudSdk", " stop ");
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }

        if (getSdkConfig() != null && getSdkConfig().isMultiplexing()) {
            if (startConfig != null) {
                CloudAppClient.setKeepingTime(startConfig.getKeepingTime());
            }
        }

        CloudAppClient.stop();
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
        return true;
    }

    /**
     * Tears down in this order: unregister the recent-task receiver, disconnect the screenshot
     * devices, finalize the client, reset state, and clean the saved start through exitStreaming.
     * It then removes the upload listener, finalizes the callback, and clears the pending
     * screenshot listener and the speed-shield flag. Last it drops the configs and marks the SDK
     * uninitialized, so the next initImpl repeats its first-time steps. It has no init guard and
     * returns true.
     */
    @Override
    public boolean fini() {
        if (recentClickCallback != null) {
            BroadcastReceiver receiver = recentClickCallback.receiver;
            if (receiver != null) {
                recentClickCallback.context.unregisterReceiver(receiver);
                recentClickCallback.receiver = null;
            }
            recentClickCallback = null;
        }

        ScreenshotManager shHelper = ScreenshotManager.Holder.INSTANCE;
        CloudAppClient.disconnectDevices();

        CloudAppClient.fini();
        SdkState.reset();
        exitStreaming();
        CloudAppClient.removeUploadGlobalListener(uploadListener);

        if (cloudCallback != null && cloudCallback instanceof CloudCallbackImpl) {
            ((CloudCallbackImpl) cloudCallback).fini();
            cloudCallback = null;
        }

        shHelper.listener = null;
        SpeedShieldState.Holder.INSTANCE.collected = false;

        startConfig = null;
        sdkConfig = null;
        appContext = null;

        initialized = false;
        return true;
    }


    /**
     * Upload listener registered in initImpl and removed in fini. Success, progress and error
     * events are each turned into JSON with an action from putUploadAction and a status field.
     * They are sent with code 200 to the StartConfig listener when a start is saved, and to the
     * init listener otherwise; events arriving after fini are dropped.
     */
    public final IRequestListener uploadListener = new IRequestListener() {
        // Weak reference to the last error dialog, used only to avoid showing a second dialog
        // while one is visible.
        public WeakReference<CloudPlayerDialog> dialogRef;

        @Override
        public void onSuccess(String jsonMsg) {
            JSONObject data = new JSONObject();
            try {
                JSONObject jsonObject = new JSONObject(jsonMsg);

                // A message that is not JSON, or that has no known file type, throws here; the
                // remaining keys are not filled, and the event is still sent with whatever keys
                // are already set.
                putUploadAction(CloudSdk.this, data, jsonObject);
                data.putOpt("isSuccess", true);
                data.putOpt("pkgName", jsonObject.optString("pkgName"));
                data.putOpt("progress", 100);
                data.putOpt("message", jsonMsg);
                data.putOpt("status", "success");

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sdkConfig == null) {
                Log.d("CloudSdk", " mSdkConfig is null");
                return;
            }

            // When a start is saved but has no listener, the event is dropped rather than sent to
            // the init listener.
            if (startConfig != null) {
                if (startConfig.getListener() != null) {
                    startConfig.getListener().onMessage(200, data.toString());
                }
            } else {
                if (sdkConfig.getSdkInitListener() != null) {
                    sdkConfig.getSdkInitListener().onMessage(200, data.toString());
                }
            }
        }

        @Override
        public void onProgress(String jsonMsg, float progress) {
            IRequestListener.super.onProgress(jsonMsg, progress);

            JSONObject data = new JSONObject();
            try {
                JSONObject jsonObject = new JSONObject(jsonMsg);
                putUploadAction(CloudSdk.this, data, jsonObject);

                data.putOpt("pkgName", jsonObject.optString("pkgName"));
                // Rounds to two decimals: 0.4567 becomes round(45.67) = 46, and 46 / 100 gives
                // 0.46.
                data.putOpt("progress", Math.round(progress * 100.0f) / 100.0f);
                data.putOpt("message", jsonMsg);
                data.putOpt("status", "progress");

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (sdkConfig == null) {
                Log.d("CloudSdk", " mSdkConfig is null");
                return;
            }

            if (startConfig != null) {
                if (startConfig.getListener() != null) {
                    startConfig.getListener().onMessage(200, data.toString());
                }
            } else {
                if (sdkConfig.getSdkInitListener() != null) {
                    sdkConfig.getSdkInitListener().onMessage(200, data.toString());
                }
            }
        }

        // Reads the package name at the top level, falling back to the one in uploadModel, and
        // offers the error dialog before building the callback data.
        @Override
        public void onError(String jsonMsg) {
            JSONObject resultJson = null;
            JSONObject uploadModelJson = null;
            String pkgName = null;
            try {
                resultJson = new JSONObject(jsonMsg);
                uploadModelJson = resultJson.optJSONObject("uploadModel");
                pkgName = resultJson.optString("pkgName");
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = uploadModelJson.optString("pkgName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showUploadErrorDialog(jsonMsg, uploadModelJson, pkgName, resultJson);

            JSONObject data = new JSONObject();
            try {
                putUploadAction(CloudSdk.this, data, resultJson);

                data.putOpt("isSuccess", false);

                data.putOpt("pkgName", pkgName);

                if (uploadModelJson != null) {
                    data.putOpt("message", uploadModelJson.toString());
                } else {
                    data.putOpt("message", jsonMsg);

                }
                // If jsonMsg was not JSON, resultJson is null and this line throws. The data then
                // holds only isSuccess and message, because putOpt skips the null package name and
                // putUploadAction returns early on a null result.
                String errMsg = resultJson.optString("message");
                data.putOpt("errMsg", errMsg);

                data.putOpt("status", "error");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sdkConfig == null) {
                Log.d("CloudSdk", " mSdkConfig is null");
                return;
            }

            if (startConfig != null) {
                if (startConfig.getListener() != null) {
                    startConfig.getListener().onMessage(200, data.toString());
                }
            } else {
                if (sdkConfig.getSdkInitListener() != null) {
                    sdkConfig.getSdkInitListener().onMessage(200, data.toString());
                }
            }
        }

        // Requires uploadModel. It asks the client to remove the launcher icon for that device and
        // package before anything else. A dialog is then shown only when a start is saved, the
        // uploadFeatIsShowErrorDialog extra is not false, the failed device is the saved start's
        // device, the client is playing and no earlier dialog is still showing.
        public final void showUploadErrorDialog(String jsonMsg, JSONObject uploadModelJson, String pkgName, JSONObject resultJson) {
            if (uploadModelJson == null) return;

            try {
                String targetUserPhoneId = uploadModelJson.optString("userPhoneId");

                CloudAppClient.removeIconFromLauncher(targetUserPhoneId, pkgName, jsonMsg, true);

                if (startConfig == null) {
                    return;
                }

                Bundle params = startConfig.getExpendParams();
                if (params != null) {
                    boolean boo = params.getBoolean("uploadFeatIsShowErrorDialog", true);
                    if (!boo) {
                        return;
                    }
                }

                String localUserId = startConfig.getUserPhoneId();

                boolean boo = false;

                if (!TextUtils.isEmpty(localUserId) && !TextUtils.isEmpty(targetUserPhoneId)) {
                    boo = localUserId.equals(targetUserPhoneId);
                }

                try {
                    if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CloudAppClient.isPlaying() && boo) {
                    Context context = Utils.getCurrentContext();
                    if (context != null || appContext != null) {
                        FileMimeType fileMimeType = FileMimeType.valueOf(uploadModelJson.optString("fileMimeType"));
                        String message = resultJson.optString("message");
                        String content;
                        // APK errors read as [ device-package]message. Other types read as
                        // device-filename, a newline and the message, or as device, a newline and
                        // the message when no file path is given. An unknown fileMimeType makes
                        // valueOf throw, the throw is caught, and no dialog appears.
                        if (fileMimeType == FileMimeType.APK) {
                            content = "[ " + targetUserPhoneId + "-" + pkgName + "]" + message;
                        } else {
                            String filePath = resultJson.optString("filePath");
                            if (!TextUtils.isEmpty(filePath)) {
                                content = targetUserPhoneId + "-" + new File(filePath).getName() + "\n" + message;
                            } else {
                                content = targetUserPhoneId + "\n" + message;
                            }
                        }

                        // Uses the current context when one exists, else appContext. The dismiss
                        // listener clears the weak reference so a later error can show a new
                        // dialog.
                        CloudPlayerDialog build = new CloudPlayerDialog.Builder(context == null ? appContext : context)
                                .content(content)
                                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_ok)).dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (dialogRef != null) {
                                            dialogRef.clear();
                                        }
                                    }
                                }).build();
                        build.show();

                        dialogRef = new WeakReference<>(build);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reconnects the given devices after an app restart only when params and a non-empty list are
     * both supplied; otherwise it only logs.
     */
    @Override
    public void resumeScreenshot(Bundle params, List<String> oldDeviceList) {
        if (params != null && oldDeviceList != null && oldDeviceList.size() != 0) {
            CloudAppClient.connectWsScreenshotAppRestart(params, oldDeviceList);
        } else {
            Log.d("ScreenshotHelper", "resumeLineScreenshot bundle or userPhoneIds is null");
        }
    }

    /**
     * Stores the list in ScreenshotManager, where initSdkLineScreenshot and groupControl read it.
     * It then asks the client to sync uploads for each device, reusing one Bundle whose
     * userPhoneId is replaced each time. A null list clears the stored list and syncs nothing.
     */
    @Override
    public void setDeviceList(List<String> userPhoneIdList) {
        Log.d("CloudSdk", "setDeviceList is empty ? " + (userPhoneIdList == null));
        ScreenshotManager screenshotHelper = ScreenshotManager.Holder.INSTANCE;
        Log.i("ScreenshotHelper", "setUserDeviceIdList is empty ? " + (userPhoneIdList == null));
        if (userPhoneIdList != null) {
            Log.i("ScreenshotHelper", "setUserDeviceIdList size : " + userPhoneIdList.size());
        }
        screenshotHelper.userPhoneIdList = userPhoneIdList;

        if (userPhoneIdList != null) {
            Bundle params = new Bundle();
            for (String userPhoneId : userPhoneIdList) {
                params.putString("userPhoneId", userPhoneId);
                CloudAppClient.SyncAllUpload(params);
                Log.d("CloudSdk", userPhoneId + "---- end SyncAllUpload -----");
            }
        }
    }

    /**
     * Same as the three-argument form with no params.
     */
    @Override
    public void requestUploadApps(String type, Map<String, String> files) {
        requestUploadApps(type, files, null);
    }

    /**
     * For INSTALL, each map entry is uploaded with its key as the package argument and its value
     * as the file path, skipping empty paths and files that do not exist. UNINSTALL and any other
     * type do nothing. files must be non-null for INSTALL.
     */
    @Override
    public void requestUploadApps(String type, Map<String, String> files, Bundle params) {
        Log.d("CloudSdk", " requestUploadApps === " + type);
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return;
        }
        String userPhoneId = null;
        boolean queryCloudStorage = false;
        if (params != null) {
            userPhoneId = params.getString("userPhoneId");
            queryCloudStorage = params.getBoolean("queryCloudStorage");
        }
        switch (type) {
            case "INSTALL":
                for (String key : files.keySet()) {
                    String file = files.get(key);
                    if (TextUtils.isEmpty(file)) {
                        Log.d("CloudSdk", " filePath is empty");
                        continue;
                    }
                    if (!new File(file).exists()) {
                        Log.d("CloudSdk", String.format(" file %s not exists", file));
                        continue;
                    }
                    CloudAppClient.uploadFile(userPhoneId, file, key, queryCloudStorage, null);
                }
                break;
            case "UNINSTALL":
                break;
        }
    }

    /**
     * Copies the config into the key names initImpl uses for license id, app key, member id, token
     * and domain, adds signKey, and returns the client's result, with no init check.
     */
    @Override
    public boolean speedShieldCheck(SpeedShieldConfig config, IRequestListener listener) {
        Log.d("CloudSdk", "speedShieldCheck called tenantId " + config.tenantId);
        Bundle params = new Bundle();
        params.putString("aid", config.appId);
        params.putString("ak", config.appKey);
        params.putString("memberId", config.tenantId);
        params.putString("userToken", config.serverToken);
        params.putString("httpDomainName", config.domainName);
        params.putString("signKey", config.signKey);
        return CloudAppClient.speedShieldCheck(params, listener);
    }

    /**
     * Formats the base version, its numeric code, the patch version and the patch version code,
     * separated by a comma and a space.
     */
    @Override
    public String getVersion() {
        return "1.0.59, 1059, " + HotFixHandler.getSdkFixVersion() + ", " + HotFixHandler.getSdkFixVersionCode();
    }

    /**
     * Returns the client's device id with no init check.
     */
    @Override
    public String getDeviceId() {
        return CloudAppClient.getDeviceId();
    }

    /**
     * 检查存储权限，未授予时向 Activity 申请
     */
    public final boolean checkStoragePermission(Context context) {
        // Returns true only when read-storage permission is granted. Otherwise, for an Activity
        // context, it requests the permission with code 65297 unless a rationale should be shown.
        // The answer reaches that Activity later, so this call still returns false; a non-Activity
        // context gets no prompt.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Log.d("CloudSdk", " User have not granted permission ");
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 65297);
                    Log.d("CloudSdk", " requestPermissions ");
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Sets action from the file type, read at the top level or inside uploadModel. Enum position 1
     * gives onImageUploading, 2 gives onFilesUploading, and any other position gives
     * onAppUploading. A null argument returns unchanged, while an empty or unknown type makes
     * valueOf throw, and that throwable is rethrown unchanged through sneakyThrow.
     */
    public static void putUploadAction(CloudSdk cloudSdk, JSONObject reqData, JSONObject result) {
        try {
            if (reqData == null || result == null) {
                Log.d("CloudSdk", String.format(" result is %s ,  callback is %s ", reqData, result));
                return;
            }

            String fileMimeType = result.optString("fileMimeType");
            if (TextUtils.isEmpty(fileMimeType)) {
                JSONObject uploadModelJson = result.optJSONObject("uploadModel");
                if (uploadModelJson != null) {
                    fileMimeType = uploadModelJson.optString("fileMimeType");
                }
            }

            String action;
            int ordinal = FileMimeType.valueOf(fileMimeType).ordinal();
            if (ordinal == 1) {
                action = "onImageUploading";
            } else if (ordinal == 2) {
                action = "onFilesUploading";
            } else {
                action = "onAppUploading";
            }
            reqData.putOpt("action", action);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as an unchecked type at the call site, so a checked throwable can be
        // rethrown without being declared or wrapped. The cast is erased at runtime, and the
        // method never returns normally.
        throw (T) throwable;
    }

    /**
     * Null before initImpl and after fini.
     */
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Null until a start, join or shared-device launch, and again after fini.
     */
    public StartConfig getStartConfig() {
        return startConfig;
    }

    /**
     * Starts screenshot polling through ScreenshotManager with the repeat flag, device ids, domain
     * and active time, plus the fixed values 0.5 and 100.
     */
    public boolean connectScreenShotDevices(boolean repeat, String deviceIds, String domainName, int activeTime, int[] screenshotSize) {
        return ScreenshotManager.Holder.INSTANCE.startScreenshot(repeat, deviceIds, domainName, activeTime, (double) 0.5,
            100);
    }

    /**
     * Clears the cache with an empty flag.
     */
    @Override
    public boolean cleanCloudSdkCache() {
        return cleanCloudSdkCache("");
    }

    /**
     * Passes the flag to the client and returns true whatever the client does.
     */
    @Override
    public boolean cleanCloudSdkCache(String cacheFlag) {
        CloudAppClient.cleanCloudSdkCache(cacheFlag);
        return true;
    }

    /**
     * PackageManager.PERMISSION_DENIED is -1. Without camera permission, this only requests it
     * with code 0xFF00, and the caller must start the scan again after the grant. With permission,
     * it opens CaptureActivity for a result under the given action code.
     */
    @Override
    public void startScanQRCode(Activity activity, int action) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == -1) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    0xFF00);
        } else {
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, action);
        }
    }

    /**
     * Returns an empty string before init; otherwise returns the default float-menu value that
     * SpConst builds for the key.
     */
    @Override
    public String getFloatMenuConfigInDefault(Context context, String configKey) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return "";
        }
        return SpConst.createFloatMenuDefaultValue(context, configKey);
    }

    /**
     * Sends the level's enum position as the client profile, so reordering QualityLevel changes
     * the profile that is sent.
     */
    @Override
    public boolean tuneQuality(final ICloudSdkApi.QualityLevel level) {
        if (!initialized) {
            Log.e("CloudSdk", "Please call function init first. ");
            return false;
        }
        CloudAppClient.setProfile(level.ordinal());
        return true;
    }

    @Override
    public void loginWithIM(Context context, String imUserId, String token, IImLoginListener listener) {
    }

    @Override
    public void updateIMUserInfo(String userId, String name, String avatar, int vip, int level, long buildId) {
    }

    @Override
    public void joinLiveRoom(String userId, LiveRoomListener callback) {
    }

}
