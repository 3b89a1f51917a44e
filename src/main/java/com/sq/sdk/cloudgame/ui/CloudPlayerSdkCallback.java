/*
 * Receives each event of the cloud streaming client's callback interface and turns it into work on
 * the player activity and messages for the host app. Most handlers read the current StartConfig
 * from the CloudSdk singleton, wrap the event in a JSON object keyed by "action" and pass it to
 * the config's listener, or only log when the config or listener is missing. Handlers that change
 * the screen read and write fields of the CloudPlayerActivity given at construction. Success and
 * failure hand their UI work to the main thread through SuccessRunnable and FailureRunnable.
 * Terminate, failure, reboot and exit paths stop the plugin SDK, close the loading UI, and finish
 * the activity or release its resources.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zallevan.client.api.CloudAppClient;
import com.cylara.acsdk.widget.PermissionListener;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.Constants;
import com.sq.sdk.cloudgame.DialogUIConfig;
import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.pro.CloudPluginSdk;
import com.sq.sdk.cloudgame.ui.ctrl.TphdControlBar;
import com.sq.sdk.cloudgame.ui.shortcut.ShortcutHelper;
import com.sq.sdk.cloudgame.widget.CloudSdkCtrlCommManager;
import com.sq.sdk.cloudgame.widget.OrientationChangeListener;
import com.galravex.telribex.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state of its own besides the activity; each callback reads and writes that activity's
 * fields directly, so renaming or hiding those fields breaks this class.
 */
public class CloudPlayerSdkCallback implements CloudAppClient.Callback {
    /**
     * Final, so every callback of this instance acts on the activity that created it.
     */
    public final CloudPlayerActivity playerActivity;

    public CloudPlayerSdkCallback(CloudPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void onTerminated() {
        Log.d(playerActivity.logTag, "cb onTerminated");
        CloudPluginSdk.getInstance().stop();
        final StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        // Screenshot polling is restarted only when the screenshot URL is empty; a null config
        // skips this block entirely.
        if (startConfig != null && TextUtils.isEmpty(startConfig.getScreenShotUrl())) {
            if (playerActivity.groupControl) {
                CloudSdk.getInstance().stopScreenShot();
                // In group control the running screenshot stream is stopped first and the
                // reconnect runs 300 ms later on the main looper; outside group control nothing is
                // stopped and the reconnect is immediate.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((CloudSdk) CloudSdk.getInstance()).connectScreenShotDevices(false, "",
                                startConfig.getuToken(),
                                startConfig.getScreenshotInterval(),
                                startConfig.getScreenShotWH());
                    }
                }, 300);
            } else {
                ((CloudSdk) CloudSdk.getInstance()).connectScreenShotDevices(false, "",
                        startConfig.getuToken(),
                        startConfig.getScreenshotInterval(),
                        startConfig.getScreenShotWH());
            }
        }
        Log.d(playerActivity.logTag, "onTerminated ");
        playerActivity.notifyAction("onTerminal", 0, "", null);
        playerActivity.closeLoadingUI();
        // The launched flag is cleared before resources are released, so the activity is no longer
        // marked launched once teardown starts.
        CloudPlayerActivity.setLaunched(playerActivity, false);
        playerActivity.releaseAllResource();
    }

    @Override
    public void onSuccess() {
        Log.d(playerActivity.logTag, "cb onSuccess");
        if (playerActivity.isActivityGone()) {
            return;
        }
        final StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        // Room admin transfer and the auth-control flag are set only when both a config and the
        // control bar exist.
        if (startConfig != null && playerActivity.tphdControlBar != null) {
            // 启用管理员模式，启用房主移交功能
            CloudAppClient.roomTransferAdmin(true);
            playerActivity.tphdControlBar.setDisableSdkAuthCtrl(startConfig.isDisableTphdAuthCtrlInSdk());
        }

        // The config may be null here; SuccessRunnable receives it as is and runs on the UI
        // thread.
        playerActivity.runOnUiThread(new SuccessRunnable(this, startConfig));

        // Group control is switched on with the activity's extras and phone id after the UI work
        // is queued, not after it runs.
        if (playerActivity.groupControl) {
            CloudSdk.getInstance().groupControl(true, playerActivity.extras, playerActivity.userPhoneId);
        }
    }

    @Override
    public void onOrientationChange(int orientation) {
        Log.d(playerActivity.logTag, String.format(" onOrientationChange  orientation = %s ", orientation));
        // An unchanged orientation returns before any UI or listener work, so each change is
        // handled once.
        if (orientation == playerActivity.orientation) {
            return;
        }
        playerActivity.orientation = orientation;

        Log.i(playerActivity.logTag, "mOrientation == " + playerActivity.orientation);
        // The toolbar is hidden only in portrait; any other value, landscape or undefined, shows
        // it.
        if (playerActivity.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (playerActivity.toolbarLayout != null) {
                playerActivity.toolbarLayout.setVisibility(View.GONE);
            }
        } else {
            if (playerActivity.toolbarLayout != null) {
                playerActivity.toolbarLayout.setVisibility(View.VISIBLE);
            }
        }

        // 通知已注册的监听者方向变化
        CloudSdkCtrlCommManager manager = CloudSdkCtrlCommManager.Holder.INSTANCE;
        int newOrientation = playerActivity.orientation;
        // Null entries in the shared listener list are skipped rather than stopping the loop.
        for (OrientationChangeListener listener : manager.listeners) {
            if (listener == null) {
                continue;
            }
            listener.onOrientationChange(newOrientation);
        }

        CloudPlayerActivity.openFloatButtonOf(playerActivity, true);

        // The mini bar is placed only when visible: centred vertically and pushed 20 dp past the
        // left edge. With a screen height of 1920 and a button size of 120, y becomes 960 - 60 =
        // 900.
        if (playerActivity.miniControlBar != null && playerActivity.miniControlBar.isShown()) {
            playerActivity.miniControlBar.setY(Utils.getScreenHeight(playerActivity.getApplicationContext()) / 2 -
                    playerActivity.miniControlBar.getFloatBtnImgHW() / 2);
            playerActivity.miniControlBar.setX(-Utils.dip2px(playerActivity.getApplicationContext(), 20));
        }

        playerActivity.notifyAction("onOrientationChange", orientation,
                "notify orientation change ", null);
    }

    @Override
    public void onPayment(Activity activity, String message) {
        StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (startConfig != null && startConfig.getListener() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("action", "onPayment");
                obj.put("message", message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startConfig.getListener().onPayment(playerActivity, obj.toString());
        } else {
            Log.d(playerActivity.logTag, " === onPayment listener is null == ");
        }
    }


    @Override
    public void onInterrupted(int reason, String message) {
        Log.i(playerActivity.logTag, "onInterrupted  " + reason + ", " + message);
        playerActivity.finish();
    }

    @Override
    public void onScreenshotUpdate(String filePath, String deviceUid) {
        // Updates lacking a file path or device uid are dropped before anything is forwarded or
        // the loading UI is closed.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(deviceUid)) {
            return;
        }

        CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        sdk.notifyToUpLayerScreenshotUpdate(filePath, deviceUid, null);

        // A received screenshot counts as the end of loading.
        playerActivity.closeLoadingUI();
    }

    @Override
    public void onRoomInfoUpdate(String info) {
        Log.i(playerActivity.logTag, ("onRoomInfoUpdate value is " + info));
        try {
            JSONObject result = new JSONObject(info);
            if ("roomUpdateInfo".equals(result.optString("action"))) {
                CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
                StartConfig config = sdk.getStartConfig();
                if (config != null && config.getListener() != null) {
                    Log.d(playerActivity.logTag, "callback onMemberCtrlPermissions ");
                    try {
                        JSONObject obj = new JSONObject();
                        obj.putOpt("action", "onMemberCtrlPermissions");
                        // The members array is wrapped as the message; a missing array leaves the
                        // key out because putOpt skips null.
                        obj.putOpt("message", result.optJSONArray("members"));
                        String message = obj.toString();
                        if (message.contains("uid")) {
                            // Replaces every "uid" substring in the serialised text, so
                            // {"uid":"a1"} becomes {"userPhoneId":"a1"}; keys or values that
                            // merely contain "uid" are changed too.
                            message = message.replace("uid", "userPhoneId");
                        }

                        config.getListener().onMemberCtrlPermissions(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(playerActivity.logTag, " === onMemberCtrlPermissions listener is null == ");
                }

                if (playerActivity.tphdControlBar != null) {
                    playerActivity.tphdControlBar.addUsers(result);
                    // Without a UI handler the users are still added, but the delayed refresh is
                    // skipped.
                    if (playerActivity.uiHandler == null) {
                        return;
                    }

                    // RoomInfoRunnable receives the raw info string and runs 3000 ms later on the
                    // activity's UI handler.
                    playerActivity.uiHandler.postDelayed(
                            new RoomInfoRunnable(this, info), 3000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实时 kbps、分辨率等数据回调
     *
     * @param s json 格式的数据
     */
    @Override
    public void onProfileReceived(String s) {
        // Sends the same profile JSON to the control panel's RTT display, the mini bar, and the
        // listener as "onStreamingData" with code 200; each target is skipped when absent.
        CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();

        if (playerActivity.controlPanel != null) {
            playerActivity.controlPanel.setRttInfo(s);
        }
        if (playerActivity.miniControlBar != null) {
            playerActivity.miniControlBar.setProfile(s);
        }
        StartConfig config = sdk.getStartConfig();
        if (config != null && config.getListener() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("action", "onStreamingData");
                obj.put("message", s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            config.getListener().onMessage(200, obj.toString());
        }
    }

    @Override
    public void onMenuOnClick(Activity activity, int position) {
        Log.d(playerActivity.logTag, String.format("menu code is %s  ", position));
    }

    @Override
    public void onSlotsInfo(String info) {
    }

    @Override
    public void onUserExit() {

        Log.d(playerActivity.logTag, "cb onUserExit");
        // 用户主动退出
        if (!playerActivity.isExiting) {
            playerActivity.showFinishDialog("用户已主动退出!");
        }
    }

    @Override
    public void onProfileChangedResult(String result) {
        Log.i(playerActivity.logTag, "onProfileChangedResult " + result);
        playerActivity.notifyAction("onProfileChangedResult"
                , 200, result, null);
    }

    @Override
    public void onExtMessageReceived(Activity activity, String message) {
        try {
            Log.d(playerActivity.logTag, "onExtMessageReceived message " + message);
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            JSONObject result = new JSONObject(message);
            // optString yields an empty string for a missing key, so type is never null; with
            // neither "type" nor "funcName" the switch takes the default branch.
            String type = result.optString("type");
            if (TextUtils.isEmpty(type)) {
                type = result.optString("funcName");
            }
            switch (type) {
                case "add_application":
                    // Reports an app-upload request with the config's phone id; break and return
                    // both end the method here.
                    if (config != null && config.getListener() != null) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.putOpt("action", "onUploadLocalApps");
                            obj.putOpt("userPhoneId", config.getUserPhoneId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        config.getListener().onMessage(200, obj.toString());
                        break;
                    } else {
                        Log.d(playerActivity.logTag, " === onUploadLocalApps startConfig is null or listener is null == ");
                    }
                    return;
                case "phone_config_default":
                    try {
                        JSONObject obj = new JSONObject(message);
                        // optInt returns 0 for a missing or non-numeric value, so absence is
                        // treated as root status 0; only negative values are ignored.
                        int rootStatus = obj.optInt("root_status");
                        if (rootStatus >= 0) {
                            // Stores and refreshes the float menu only on a change: stored 0 and
                            // new 1 writes 1 and refreshes, a repeated 1 does nothing.
                            if (rootStatus != SpConst.getPhoneRootStatus(playerActivity, config.getUserPhoneId())) {
                                SpConst.putPhoneRootStatus(playerActivity.getApplicationContext()
                                        , config.getUserPhoneId(), rootStatus);
                                playerActivity.notifyFloatMenuDefault(config);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(playerActivity.logTag, " phone_config_default parse error " + e.getMessage());
                    }
                    return;
                default:
                    if (config != null && config.getListener() != null) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.putOpt("action", "onCloud2AppMessage");
                            // The whole parsed object is forwarded as "onCloud2AppMessage", not
                            // the raw string.
                            obj.putOpt("message", result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        config.getListener().onMessage(200, obj.toString());
                    } else {
                        Log.d(playerActivity.logTag, " === cb cloudapp2sdk extMessage then listener is null == ");
                    }
                    // Checked whatever the type was, so a message with another type and funcName
                    // "uninstallRejectedApps" is both forwarded and shown in a dialog.
                    String funcName = result.optString("funcName");
                    if ("uninstallRejectedApps".equals(funcName)) {
                        playerActivity.showUninstallRejectedDialog(result);
                    }
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActionMessage(String message) {
        Log.d(playerActivity.logTag, ("onActionMessage " + "  ") + message);
        try {
            JSONObject result = new JSONObject(message);
            String action = result.optString("action");
            if ("createShortcut".equals(action)) {
                String appName = result.optString("appName");
                String pkgName = result.optString("pkgName");
                String appIcon = result.optString("appIcon");
                String fileName = result.optString("filename");
                CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
                // The shortcut targets the activity class named in the SDK config and uses the
                // activity's phone id, not one from the message.
                String activityClass = sdk.getSdkConfig().getShortcutTargetClassName();

                ShortcutHelper.getInstance().createShortcut(playerActivity, activityClass,
                        playerActivity.userPhoneId, pkgName, appName,
                        fileName, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerActivity.notifyAction("onCloud2AppMessage", 0, message, null);
    }

    @Override
    public void onApkInstalled(String pkgName) {
        CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        StartConfig startConfig = sdk.getStartConfig();
        Toast.makeText(playerActivity, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_packagename)
                        + pkgName + HotFixHandler.getString(R.string.unisdk_toast_cloudplay_install_complete)
                , Toast.LENGTH_SHORT).show();
        if (startConfig != null && startConfig.getListener() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("action", "onAppInstall");
                obj.putOpt("pkgName", pkgName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startConfig.getListener().onMessage(200, obj.toString());
        } else {
            Log.d(playerActivity.logTag, " === onApkInstalled startConfig is null or listener is null== ");
        }
    }

    @Override
    public void onApkInstallFailed(String pkgName, String message) {
        CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        StartConfig startConfig = sdk.getStartConfig();
        Toast.makeText(playerActivity, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_packagename)
                        + pkgName + HotFixHandler.getString(R.string.unisdk_toast_cloudplay_install_failed) + message
                , Toast.LENGTH_SHORT).show();
        if (startConfig != null && startConfig.getListener() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("action", "onAppInstall");
                obj.putOpt("pkgName", pkgName);
                obj.putOpt("message", message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startConfig.getListener().onMessage(400, obj.toString());
        } else {
            Log.d(playerActivity.logTag, " === onApkInstallFailed startConfig is null or listener is null== ");
        }
    }

    @Override
    public void onAcquireCtrl(String result) {
        Log.i(playerActivity.logTag, "onAcquireCtrl " + result);
        if (playerActivity.tphdControlBar != null) {
            playerActivity.tphdControlBar.onMasterProducerAcquireAuth(result);
        }
    }

    @Override
    public void onUpdateTopBackupDomainName(int code, String message) {
        Log.d(playerActivity.logTag, "onUpdateTopBackupDomainName  " + code + ", " + message);
        playerActivity.notifyAction("onTopDomainNameUnavailable"
                , code, message, null);
    }

    @Override
    public void onUserIdle() {
        Log.i(playerActivity.logTag, " onUserIdle ");
        playerActivity.handleUserIdle();
    }

    @Override
    public boolean onCloudAppPermissionRequest(PermissionListener listener, String... permissions) {
        Log.d(playerActivity.logTag, "onCloudAppPermissionRequest  " + listener + ", " + permissions);
        try {
            final CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
            final StartConfig config = sdk.getStartConfig();
            if (config != null && config.getListener() != null) {
                return config.getListener().onCloudAppApplyPermissions(listener, permissions);
            }
        } catch (Exception e) {
            Log.e(playerActivity.logTag, "onCloudAppPermissionRequest error " + e.getMessage());
        }

        return false;
    }

    @Override
    public void onPermissionRequest(String s) {
        Log.i(playerActivity.logTag, "onPermissionRequest " + s);
        TphdControlBar controlBar = playerActivity.tphdControlBar;
    }

    @Override
    public void onPermissionResult(String s) {
        Log.i(playerActivity.logTag, "onPermissionResult " + s);
    }

    @Override
    public void onScreenshotFailed(String message) {
        Log.d(playerActivity.logTag, "onScreenshot failed  " + message);
        onScreenshotAuthFailed(message);
    }

    @Override
    public void onScreenshotAuthFailed(String message) {
        Log.d(playerActivity.logTag, "onScreenshot auth failed  " + message);
        final CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        sdk.notifyScreenshotConnectFailed(message);
    }

    /**
     * Returns true when the code is listed in Constants.SDK_IDS. The one exception, 5021102,
     * counts only when the message contains "10036": with "err 10036" the result is true, with
     * "err 500" or an empty message it is false.
     */
    public static boolean isIgnoredCode(CloudPlayerSdkCallback callback, int code, String message) {
        boolean result = false;
        for (int ignoreCode : Constants.SDK_IDS) {
            if (code == ignoreCode) {
                // 5021102 只有在消息包含 10036 时才忽略
                if (code == 5021102) {
                    if (!TextUtils.isEmpty(message) && message.contains("10036")) {
                        result = true;
                        break;
                    }
                    // Scanning goes on, but later entries can only match if the same code is
                    // listed again, so the result stays false.
                    continue;
                }

                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onFailure(int code, String message) {
        Log.d(playerActivity.logTag, "onFailure code " + code + ", message " + message);

        playerActivity.clearSession();
        CloudPluginSdk.getInstance().stop();

        if (playerActivity.isActivityGone()) {
            return;
        }

        final StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        // With auto token refresh enabled, code 5021002 restarts the device through LaunchHelper
        // and returns before any dialog, notification or loading-UI change.
        if (code == 5021002 && config != null && config.isEnableAuoRefreshToken()) {
            Log.i(playerActivity.logTag, " notify upLayer to update token and restart ");
            LaunchHelper.actionReStartDevice(playerActivity, config, playerActivity);
            return;
        }
        // An empty message with a nonzero code becomes the localised service-busy text; code 0
        // keeps its empty message.
        if (code != 0 && TextUtils.isEmpty(message)) {
            message = HotFixHandler.getString(R.string.unisdk_dialog_service_busy);
        }

        // For 5021009 the text is replaced by the configured double-login tip only when the dialog
        // config, its text table and the resolved text are all present.
        if (code == 5021009) {
            if (playerActivity.dialogUIConfig != null) {
                DialogUIConfig.AlertTextDefine alertTextDefine = playerActivity.dialogUIConfig.alertTextDefine;
                if (alertTextDefine != null) {
                    String customizeText = DialogUtils.getDialogCustomizeDefineText(
                            alertTextDefine.alert_double_login_tips);
                    if (!TextUtils.isEmpty(customizeText)) {
                        message = customizeText;
                    }
                }
            }
        }

        // Fixes the chosen text so the UI runnable and the upper-layer notification report the
        // same message.
        final String realMessage = message;

        // The failure dialog is queued on the UI thread, while the notification and closing the
        // loading UI run right away on the calling thread.
        playerActivity.runOnUiThread(new FailureRunnable(this, realMessage, config, code));

        playerActivity.notifyAction("onFailureConnect", code, realMessage, null);
        playerActivity.closeLoadingUI();
    }

    @Override
    public void onHttpResponse(String result) {

    }

    @Override
    public void onRestoreFilesDownloadComplete(String appUrl) {
    }

    @Override
    public void onRestoreFilesDownloadFailure(Bundle bundle, String code, String message) {
    }

    @Override
    public void onRetry(int i) {
        // Retries are only logged.
        Log.d(playerActivity.logTag, "onRetry errCode  " + i);
    }

    @Override
    public void onExpiredTick(Activity activity, long expiredTime) {

    }

    @Override
    public void onExitConfirm() {
        Log.d(playerActivity.logTag, "onExitConfirm ");

        // A missing loading view counts as not loading.
        if (playerActivity.loadingView == null || !playerActivity.loadingView.isLoading()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - playerActivity.lastActiveTime > 2000) {
                // 第二次小手没有在两秒内点
                Toast.makeText(playerActivity, HotFixHandler.getString(R.string.unisdk_toast_slide_again_exit),
                        Toast.LENGTH_SHORT).show();
                playerActivity.lastActiveTime = currentTime;
            } else {
                if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
                    // With a multiplexing SDK the cloud session is kept for the activity's hang-up
                    // time before the plugin is stopped.
                    CloudAppClient.setKeepingTime(playerActivity.hangUpTime);
                }
                CloudPluginSdk.getInstance().stop();
                playerActivity.finish();
            }
        } else {
            // 创建退出对话框
            String exitTip = HotFixHandler.getString(R.string.unisdk_dialog_cloudplay_sure_exit);

            if (playerActivity.dialogUIConfig != null &&
                    playerActivity.dialogUIConfig.alertTextDefine != null) {
                String customizeExitTip = DialogUtils.getDialogCustomizeDefineText(
                        playerActivity.dialogUIConfig.alertTextDefine.click_exit_sure_tips);
                if (!TextUtils.isEmpty(customizeExitTip)) {
                    exitTip = customizeExitTip;
                }
            }
            playerActivity.showExitDialog(exitTip);
        }
    }

    @Override
    public void onRebootSuccess() {
        final CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        final StartConfig config = sdk.getStartConfig();
        if (config != null && config.getListener() != null) {

            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("action", "onExtra");
                obj.putOpt("type", "reboot");
                obj.putOpt("message", HotFixHandler.getString(R.string.unisdk_msg_cloudplay_success));
                obj.putOpt("status", HotFixHandler.getString(R.string.unisdk_msg_cloudplay_success));
                config.getListener().onMessage(200, obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        playerActivity.finish();
        playerActivity.closeLoadingUI();
    }

    @Override
    public void onRebootFailed(String failedReason) {
        final CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
        final StartConfig config = sdk.getStartConfig();
        if (config != null && config.getListener() != null) {

            try {
                JSONObject obj = new JSONObject();
                obj.putOpt("action", "onExtra");
                obj.putOpt("type", "reboot");
                obj.putOpt("status", HotFixHandler.getString(R.string.unisdk_msg_cloudplay_reboot_failed));
                obj.putOpt("message", failedReason);
                config.getListener().onMessage(400, obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        playerActivity.closeLoadingUI();
    }

    @Override
    public void onConnectedSuccess() {
        Log.d(playerActivity.logTag, "onConnectedSuccess");
        final StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        if (config != null && "telribex".equals(playerActivity.cloudTypeName)) {
            Map<String, String> osAppConfigs = config.getOsAppConfigs();
            if (osAppConfigs != null && osAppConfigs.size() > 0) {
                // Entries are read raw and cast to String; the map is declared with String keys
                // and values.
                for (Map.Entry entry : osAppConfigs.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    CloudAppClient.setGameConfigToCloudApp(key, value);
                }
            }

            final String secPkgName = config.getSecPkgName();
            if (!TextUtils.isEmpty(secPkgName)) {
                // process with one application
                Log.d(playerActivity.logTag, "for telribex and include secPkgName, will call startGame ");
                CloudAppClient.startGame(secPkgName, "telribex");
            }
        }
    }


}
