package com.zallevan.client.player;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.CloudAppBizType;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.ObsUploader;
import com.cylara.acsdk.AppSdk;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.acsdk.adapter.AcsSettings;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything is static except three instance methods, and each of those only forwards to a static
 * one.
 */
public final class CloudAppClientInternal {
    /**
     * Set by parseVideoResolution as "WxH" when message 1208 arrives, added as "resolution" to
     * each parsed profile, and cleared by recycle.
     */
    public static String videoResolution;
    // Devices on which video decode optimization is disabled
    public static final List<String> specialDevices = new ArrayList<String>() {
        {
            // Matched exactly against Build.MODEL in initWithBizType.
            add("YAL-AL10");
        }
    };

    /**
     * Makes doCallbackFailure end the launch-cost trace only once per session; cleared by recycle.
     */
    public static volatile AtomicBoolean launchCostTraced = new AtomicBoolean(false);
    /**
     * Set after the first terminal failure-type callback, so later failures are only logged;
     * dispatchTerminated also requires it before onTerminated can fire.
     */
    public static volatile AtomicBoolean mCallbackInvoked = new AtomicBoolean(false);
    /**
     * Stops onTerminated from being delivered more than once until recycle clears it.
     */
    public static volatile AtomicBoolean mTerminalCallbackInvoked = new AtomicBoolean(false);
    /**
     * Read by sendPeerMessage: when false, peer messages are not sent and the SDK's StreamSdkP
     * call runs instead.
     */
    public static volatile AtomicBoolean sdkEnabled = new AtomicBoolean(true);
    /**
     * Overwritten by setClient2CloudOptions with the bundle's "cloud_type", or "telribex" when
     * that key is absent.
     */
    public static String cloudType = "telribex";
    /**
     * Runs on the main looper for every message sent to mainHandler and returns false in every
     * branch. The what code selects the handler, arg1 carries int codes and obj carries the
     * payload.
     */
    public static final Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no callback registered, the message is dropped, not kept for later, so events
            // posted before setCallback are lost.
            if (CloudAppClientInternal.getCallback() == null) {
                return false;
            }
            switch (msg.what) {
                case 30000:
                    handleSuccess();
                    break;
                case 30001:
                    handleTerminated();
                    break;
                case 30002:
                    dispatchFailure(msg.arg1, (String) msg.obj);
                    break;
                case 30003:
                    dispatchExtMessage((Activity) null, (String) msg.obj);
                    break;
                case 30004:
                    CloudAppClientInternal.handleExpiredTick((Activity) null, ((Long) msg.obj).longValue());
                    break;
                case 30005:
                    handleRoomInfoUpdate((String) msg.obj);
                    break;
                case 30007:
                    handleUserIdle();
                    break;
                case 30009:
                    handleScreenshotUpdate((String) msg.obj);
                    break;
                case 30010:
                    handleActionMessage((String) msg.obj);
                    break;
                case 30012:
                    handleScreenshotAuthFailed((String) msg.obj);
                    break;
                case 30013:
                    handleScreenshotFailed((String) msg.obj);
                    break;
                case 30014:
                    // postRetry always boxes an Integer; a null obj falls back to RetryHelper's
                    // current retry count.
                    handleRetry(msg.obj == null ? RetryHelper.getInstance().getRetryCount() : ((Integer) msg.obj).intValue());
                    break;
                case 300060:
                    handleAcquireCtrl((String) msg.obj);
                    break;
                case 300061:
                    handlePermissionRequest((String) msg.obj);
                    break;
                case 300070:
                    handlePermissionResult((String) msg.obj);
                    break;
                case 300080:
                    handleHttpResponse((String) msg.obj);
                    break;
                case 300090:
                    // Reboot result handling: {"code":1,...} goes to handleRebootSuccess with the
                    // whole JSON text. {"code":0,"message":"busy"} goes to handleRebootFailed with
                    // "busy", and a missing code reads as -1, which also fails. An empty payload
                    // fails with the localized reboot-failed string, and a parse error fails with
                    // the exception message.
                    try {
                        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            int code = result.optInt("code", -1);
                            String message = result.optString("message");
                            if (1 == code) {
                                CloudAppClientInternal.handleRebootSuccess(result.toString());
                            } else {
                                CloudAppClientInternal.handleRebootFailed(message);
                            }

                        } else {
                            CloudAppClientInternal.handleRebootFailed(com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_reboot_failed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CloudAppClientInternal.handleRebootFailed(e.getMessage());
                    }

                    break;
                // Termination from the SDK: arg1 holds the code and obj an optional message. Code
                // 7001 is only logged here because message 7001 handles it.
                case 1201:
                    Object errorMsg = msg.obj;
                    if (7001 == msg.arg1) {
                        Log.info("CloudAppClientInternal", "MSGID_UI_TERMINATE -> MSGID_UI_PAUSE_TIMEOUT has callback not do sth.");
                    } else {
                        Log.info("CloudAppClientInternal", String.format("===handleTermination code is %s , message is %s== retrying is %s  setup state is %s ", msg.arg1, errorMsg, RetryHelper.getInstance().isRetrying(), AcsPlayerService.getInstance().isPlaying()));
                        // failureReported stops a second report of the same session failure;
                        // handleFailure sets it once a failure is actually posted, and the stream
                        // is then marked not ready.
                        if (!AcsPlayerService.getInstance().failureReported) {
                            CloudAppClientInternal.handleFailure(msg.arg1, errorMsg == null ? "" : String.valueOf(errorMsg));
                            AcsPlayerService.streamReady.set(false);
                        }
                    }
                    break;

                case 1206:
                    handleProfileMessage(msg.obj);
                    break;
                case 1208:
                    // Keeps the resolution so later profile reports can include it.
                    parseVideoResolution(msg.obj.toString());
                    break;
                case 1210:
                    // arg1 is reduced to 0 or 1 before it reaches onOrientationChange.
                    handleOrientationChange(toIntFlag(msg.arg1));
                    break;
                case 1213:
                    handleProfileChanged(msg.obj);
                    break;
                case 1217:
                    handleExitConfirm();
                    break;
                case 7001:
                    // Loading timeout: mapped to 5021019 with the poor-network text when no
                    // message is attached, then sent through the retry check in handleFailure.
                    CloudAppClientInternal.handleFailure(5021019, msg.obj == null ? com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources().getString(R.string.poor_network) : msg.obj.toString());
                    break;
                case 7000:
                    Log.info("CloudAppClientInternal", "MSGID_UI_PAUSE_TIMEOUT callbackFailure");
                    // Background pause timeout: mapped to 5021017 with the localized
                    // background-timeout text, also subject to the retry check.
                    CloudAppClientInternal.handleFailure(5021017, com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources().getString(R.string.background_timeout));
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    public static CloudAppClient.Callback callback;
    /**
     * Declared after messageCallback, so static initialization passes a non-null callback to the
     * Handler. Posting here lets SDK threads hand events over in order, and the app callback then
     * always runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper(), messageCallback);

    public static void handleRebootFailed(String message) {
        dispatchRebootFailed(message);
    }

    public static void handlePermissionRequest(String param) {
        dispatchPermissionRequest(param);
    }

    public static void handlePermissionResult(String result) {
        CloudAppClientInternal.dispatchPermissionResult(result);
    }

    /**
     * Message 300070 brings the result back to dispatchPermissionResult on the main thread.
     */
    public static void postPermissionResult(String result) {
        Log.info("CloudAppClientInternal", "callbackPermissionResult == " + result);
        mainHandler.obtainMessage(300070, result).sendToTarget();
    }

    /**
     * Runs on the caller's thread; returns false when no callback is set, otherwise whatever the
     * callback answers.
     */
    public static boolean requestPermissions(PermissionListener permission, String... permissions) {
        if (callback == null) {
            return false;
        }
        return callback.onCloudAppPermissionRequest(permission, permissions);
    }

    public static void handleScreenshotFailed(String param) {
        CloudAppClientInternal.dispatchScreenshotFailed(param);
    }

    /**
     * Message 30013; empty parameters are later discarded by dispatchScreenshotFailed.
     */
    public static void postScreenshotFailed(String param) {
        mainHandler.obtainMessage(30013, param).sendToTarget();
    }


    public static void handleScreenshotAuthFailed(String param) {
        CloudAppClientInternal.dispatchScreenshotAuthFailed(param);
    }


    /**
     * Message 30012, delivered as onScreenshotAuthFailed on the main thread.
     */
    public static void postScreenshotAuthFailed(String param) {
        mainHandler.obtainMessage(30012, param).sendToTarget();

    }

    public static void handleActionMessage(String param) {
        CloudAppClientInternal.dispatchActionMessage(param);
    }

    public static void dispatchActionMessage(String param) {
        if (callback != null) {
            callback.onActionMessage(param);
        }
    }

    /**
     * Message 30010, delivered as onActionMessage; sendRoomLatency also uses this path.
     */
    public static void postActionMessage(String param) {
        mainHandler.obtainMessage(30010, param).sendToTarget();
    }


    public static void handleHttpResponse(String param) {

        dispatchHttpResponse(param);
    }

    public static void dispatchHttpResponse(String param) {
        if (callback == null) {
            return;
        }
        callback.onHttpResponse(param);
    }

    /**
     * Message 300060, delivered as onAcquireCtrl; postPermissionRequestToUi also sends it.
     */
    public static void postAcquireCtrl(String param) {
        CloudAppClientInternal.mainHandler.obtainMessage(300060, param).sendToTarget();

    }

    /**
     * Message 30003 reaches handleExtMessage with a null Activity.
     */
    public static void postExtMessage(String param) {
        CloudAppClientInternal.mainHandler.obtainMessage(30003, param).sendToTarget();
    }


    public static void handleAcquireCtrl(String param) {
        dispatchAcquireCtrl(param);

    }

    public static void dispatchAcquireCtrl(String param) {
        if (CloudAppClientInternal.callback == null) {
            return;
        }
        CloudAppClientInternal.callback.onAcquireCtrl(param);
    }


    /**
     * The time is boxed as a Long because the handler unboxes obj with a Long cast.
     */
    public static void postExpiredTick(long timeInMillis) {
        mainHandler.obtainMessage(30004, Long.valueOf(timeInMillis)).sendToTarget();
    }


    public static void handleRebootSuccess(String param) {
        dispatchRebootSuccess(param);
    }


    /**
     * With no activity, the tick goes through the main handler and reaches onExpiredTick with a
     * null Activity.
     */
    public void sendExpiredTickWithoutActivity(long timeInMillis) {

        sendExpiredTick(null, timeInMillis);
    }

    /**
     * The text must be JSON with a "code" field for message 300090 to report success.
     */
    public static void postRebootToUi(String msg) {
        Log.info("CloudAppClientInternal", "callbackRebootToUi == " + msg);
        mainHandler.obtainMessage(300090, msg).sendToTarget();
    }

    public static void postRoomInfoUpdate(String param) {
        mainHandler.obtainMessage(30005, param).sendToTarget();
    }


    public static void handleUserIdle() {
        CloudAppClientInternal.dispatchUserIdle();
    }

    /**
     * Sorts an extension message by its "action" field. Payment, maintenance and reboot-progress
     * messages pass the full raw JSON to the callback, extra messages go to the player service,
     * and platform messages report APK install results. Any other action has its "message" field
     * parsed as nested JSON. All parse and callback errors are caught and printed, so a malformed
     * message is dropped silently.
     */
    public static void handleExtMessage(Activity activity, String message) {
        if (CloudAppClientInternal.callback == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            String msg = jsonObject.optString("message");
            int type = -1;
            // Unknown or missing actions leave type at -1 and fall through to the nested-message
            // handling below.
            switch (jsonObject.optString("action")) {
                case "cpPayment":
                    type = 0;
                    break;
                case "platformMessage":
                    type = 1;
                    break;
                case "extraMessage":
                    type = 2;
                    break;
                case "maintenance":
                    type = 3;
                    break;
                case "reboot_progress":
                    type = 4;
                    break;
                default:
                    break;
            }
            if (type == 0) {
                callback.onPayment(activity, message);
                return;
            }
            if (type == 1) {
                try {
                    // A platform message's "message" field is itself JSON holding code, message
                    // and pkg. Code 60120001 reports an install, and 60120002 uploads an
                    // install-failure record before reporting it.
                    JSONObject platformMessage = new JSONObject(msg);
                    final String messageCode = platformMessage.optString("code");
                    final String messageText = platformMessage.optString("message");
                    final String packageName = platformMessage.optString("pkg");
                    if (String.valueOf(60120001).equals(messageCode)) {
                        callback.onApkInstalled(packageName);
                    }
                    if (String.valueOf(60120002).equals(messageCode)) {
                        try {
                            Log.debug("CloudAppClientInternal", "sendInstallFailedMessage", platformMessage);
                            ObsUploader.installFailed(null, packageName, msg);
                            callback.onApkInstallFailed(packageName, messageText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns even when the nested JSON fails to parse, so platform messages never
                // reach onExtMessageReceived.
                return;
            }
            if (type == 2) {
                AcsPlayerService.getInstance().dispatchPlayerData(jsonObject);
                return;
            }
            if (type == 3 || type == 4) {
                callback.onExtMessageReceived(activity, message);
                return;
            }
            // Example: {"action":"x","message":"{\"action\":\"y\"}"} delivers only {"action":"y"}
            // to the callback. A "message" that is not JSON throws and nothing is delivered.
            JSONObject extJsonObject = new JSONObject(msg);
            if ("getLocalUploadList".equals(extJsonObject.optString("action"))) {
                // getLocalUploadList is answered internally using userPhoneId from the current
                // request bundle and never reaches the app.
                Bundle bundle = RequestRouter.getCurrentRequest().getBundle();
                ObsUploader.syncLauncherUploadList(bundle.getString("userPhoneId"), extJsonObject.optString("data"));
                return;
            }
            callback.onExtMessageReceived(activity, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports "success", or "success : <text>" when the payload is a String. For example, "720p"
     * becomes "success : 720p", while a non-String payload adds nothing.
     */
    public static void handleProfileChanged(Object msg) {
        if (CloudAppClientInternal.callback == null) {
            return;
        }
        String result = "success";
        if (msg != null && msg instanceof String) {
            result = result + " : " + msg;
        }
        CloudAppClientInternal.callback.onProfileChangedResult(result);
    }

    public static void handleExitConfirm() {
        dispatchExitConfirm();
    }

    /**
     * Only 1 stays 1; every other value, such as 2 or -1, becomes 0.
     */
    public static int toIntFlag(int value) {
        return value == 1 ? 1 : 0;
    }

    public static void handleOrientationChange(int orientation) {
        dispatchOrientationChange(orientation);
    }

    public static void handleRetry(int retries) {
        CloudAppClientInternal.dispatchRetry(retries);
    }

    // Reads "player.profile.video" ("?,width,height,...") and keeps the resolution as "WxH"
    public static void parseVideoResolution(String result) {

        try {
            // Example: video "h264,1280,720,30" gives "1280x720". Missing objects or fewer than
            // three parts throw; the error is logged and the previous resolution is kept.
            String[] videoParts = new JSONObject(result).optJSONObject("player").optJSONObject("profile").optString("video")
                    .split(",");
            videoResolution = String.format("%sx%s", videoParts[1], videoParts[2]);
        } catch (Exception e) {
            Log.info("CloudAppClientInternal", "parseVideo data error: " + e.getMessage());
        }

    }

    /**
     * Null payloads are ignored; anything else is turned into text and parsed as profile
     * statistics.
     */
    public static void dispatchProfileMessage(Object message) {
        if (message == null) {
            return;
        }
        dispatchProfileReceived(message.toString());
    }

    public static void handleProfileMessage(Object msg) {
        dispatchProfileMessage(msg);
    }

    /**
     * Records every failure with RetryHelper. While another retry is allowed and retrying is
     * enabled, the failure is only logged so the retry can go ahead, but code 5021201 is never
     * held back. Otherwise it is posted as message 30002 and failureReported is set.
     */
    public static void handleFailure(int errorCode, String detail) {
        RetryHelper retryHelper = RetryHelper.getInstance();
        retryHelper.recordFailure(errorCode, detail);
        if (RequestRouter.isReconnecting()) {
            // During a reconnect the previous report flag is cleared, so a failure in the new
            // attempt can be reported again.
            AcsPlayerService.getInstance().failureReported = false;
        }
        if (RetryHelper.getInstance().canRetry(RetryHelper.getInstance().getRetryCount())
                && RetryHelper.getInstance().isRetryEnabled() && errorCode != 5021201) {
            Log.info("CloudAppClientInternal", " callbackFailure need retry " + errorCode);
            return;
        }
        CloudAppClientInternal.postFailure(errorCode, detail);
        AcsPlayerService.getInstance().failureReported = true;
    }

    public static void handleRoomInfoUpdate(String roomInfo) {
        CloudAppClientInternal.dispatchRoomInfoUpdate(roomInfo);
    }

    public static void dispatchRoomInfoUpdate(String roomInfo) {
        if (callback == null) {
            return;
        }
        callback.onRoomInfoUpdate(roomInfo);
    }

    public static void dispatchRetry(int retryCode) {
        if (callback == null) {
            return;
        }
        callback.onRetry(retryCode);
    }

    /**
     * Passing null turns every dispatch into a no-op and makes messageCallback drop queued
     * messages.
     */
    public static void setCallback(CloudAppClient.Callback callback1) {
        CloudAppClientInternal.callback = callback1;
    }

    public static CloudAppClient.Callback getCallback() {
        return callback;
    }

    public static Handler.Callback getMessageCallback() {
        return messageCallback;
    }

    /**
     * Resets per-session state only, and leaves the callback, cloudType and the flags classes
     * alone. Runs at the start of initWithBizType and before onSuccess, so failure reporting and
     * launch-cost tracing are armed again for a new session.
     */
    public static void recycle() {
        Log.info("CloudAppClientInternal", "--- recycle ---");
        launchCostTraced.set(false);
        mCallbackInvoked.set(false);
        mTerminalCallbackInvoked.set(false);
        RetryHelper.getInstance().reset();
        AcsPlayerService.getInstance().failureReported = false;
        videoResolution = null;
    }

    /** Grants each of the rights to the user (one room-rights request per right). */
    public static void addRights(String userId, String... rights) {
        for (String right : rights) {
            AcsPlayerService.getInstance().grantRightsToTokens(right, userId);
        }
    }

    /**
     * Sends one cancel request per right, in the given order; no rights means no requests.
     */
    public static void cancelRights(String userId, String... rights) {
        for (String right : rights) {
            AcsPlayerService.getInstance().cancelRights(right, userId);
        }
    }

    /**
     * The stream-ready flag is cleared by initWithBizType and by a reported termination (message
     * 1201).
     */
    public static boolean isSdkReady() {
        return AcsPlayerService.getInstance().isStreamReady();
    }

    public static void stopAcsHelperSession() {
        StreamSdkW.StreamSdkU().StreamSdkP();
    }


    /**
     * Posts a Runnable, not a Message, so it skips messageCallback and checks the callback itself
     * when it runs on the main thread.
     */
    public static void dispatchSlotsInfo(final String info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSlotsInfo(info);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not through mainHandler.
     */
    public static void dispatchConnectedSuccess() {

        Log.info("CloudAppClientInternal", "======= callbackConnectedSuccess begin======");
        if (callback == null) {
            return;
        }
        callback.onConnectedSuccess();
        Log.info("CloudAppClientInternal", "======= callbackConnectedSuccess end======");


    }


    public static void handleSuccess() {

        doCallbackSuccess();
    }

    /**
     * recycle runs before onSuccess, so the success callback sees cleared failure flags, and a
     * later failure can again be traced and reported.
     */
    public static void doCallbackSuccess() {
        recycle();
        Log.info("CloudAppClientInternal", "======= doCallbackSuccess begin======");
        if (callback == null) {
            return;
        }
        callback.onSuccess();
        Log.info("CloudAppClientInternal", "======= doCallbackSuccess end======");
    }

    public static void handleTerminated() {
        dispatchTerminated();
    }

    /**
     * onTerminated fires only after a terminal failure-type callback has been delivered, and at
     * most once until recycle; exit reaches this through message 30001.
     */
    public static void dispatchTerminated() {
        Log.info("CloudAppClientInternal", " ======mTerminalCallbackInvoked====== " + mTerminalCallbackInvoked.get());
        if (callback != null && mCallbackInvoked.get() && !mTerminalCallbackInvoked.get()) {
            mTerminalCallbackInvoked.set(true);
            callback.onTerminated();
        }
    }

    public static boolean isTerminalCallbackInvoked() {
        return mTerminalCallbackInvoked.get();
    }

    public static void handleScreenshotUpdate(String param) {
        dispatchScreenshotUpdate(param);
    }

    // Deletes "profile.json" when it was left behind as a directory
    public static void deleteProfileDirectory() {
        // The path is the SDK root path plus "profile.json"; a regular file at that path is left
        // untouched.
        String path = AcsConfig.getRootPath() + File.separator + "profile.json";
        File file = new File(path);
        boolean directory = file.isDirectory();
        Log.info("CloudAppClientInternal", " profile is dir = " + directory);
        if (file.exists() && directory) {
            // The delete call sits among the log arguments, so removing or reordering this log
            // line would also remove the deletion. java.io.File.delete removes only an empty
            // directory.
            Log.info("CloudAppClientInternal", " file isDirectory  %s , delete profile  is %s ",
                    Boolean.valueOf(file.isDirectory()), Boolean.valueOf(file.delete()));
        }
    }

    public static void dispatchPermissionRequest(String param) {
        if (callback == null) {
            return;
        }
        callback.onPermissionRequest(param);
    }

    public static void dispatchPermissionResult(String result) {
        if (callback == null) {
            return;
        }
        callback.onPermissionResult(result);
    }

    public static void dispatchRebootFailed(String message) {
        if (callback == null) {
            return;
        }
        callback.onRebootFailed(message);
    }

    public static void dispatchRebootSuccess(String param) {
        if (callback == null) {
            return;
        }
        callback.onRebootSuccess();
    }

    public static void dispatchScreenshotAuthFailed(String param) {
        if (callback == null) {
            return;
        }
        callback.onScreenshotAuthFailed(param);
    }

    public static void dispatchScreenshotFailed(String param) {
        if (callback == null) {
            return;
        }
        // Empty parameters are dropped before reaching the callback.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        callback.onScreenshotFailed(param);
    }

    // Expects "userId,data"; updates of a rebooting device are dropped
    public static void dispatchScreenshotUpdate(String param) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(param)) {
            return;
        }
        // Example: "u1,abc" gives onScreenshotUpdate("u1","abc"). "u1,a,b" passes only "a", and
        // text without a comma is ignored.
        String[] parts = param.split(",");
        if (parts != null && parts.length >= 2) {
            String userId = parts[0];
            if (RebootHelper.getInstance().isRebooting(userId)) {
                return;
            }
            callback.onScreenshotUpdate(parts[0], parts[1]);
        }
    }

    /**
     * Both must hold: the socket handler is running and the given device is connected to it.
     */
    public static boolean isScreenshotSocketRunning(String userId) {
        return TelriBexMsgHandler.getInstance().isRunning() && TelriBexMsgHandler.getInstance().isSpecifyDevConnected(userId);
    }

    // Turns "key:value,..." statistics into JSON; wifi/4g latency is reported as doubled rtt
    public static JSONObject parseProfile(String profile) {
        if (TextUtils.isEmpty(profile)) {
            return null;
        }
        // The replacement applies to the whole text, so "wifi" or "4g" anywhere in a key or value
        // becomes "rtt".
        String[] entries = profile.replace("wifi", "rtt").replace("4g", "rtt").split(",");
        JSONObject result = new JSONObject();
        for (String entry : entries) {
            if (-1 != entry.indexOf(":")) {
                // Only the first two parts are used. "a:" splits to one element, so reading
                // pair[1] throws; the empty catch then skips that entry.
                String[] pair = entry.split(":");
                try {
                    String key = pair[0].replace(" ", "");
                    String value = pair[1].replace(" ", "");
                    if (!"raw".equals(key)) {
                        if ("fps".equals(key)) {
                            // Example: "fps: 59.94" is stored as "59" (text cut at the dot, not
                            // rounded).
                            int indexOf = value.indexOf(".");
                            if (-1 != indexOf) {
                                value = value.substring(0, indexOf);
                            }
                        }
                        if ("rtt".equals(key)) {
                            // Example: "wifi: 20ms" becomes key rtt with value "40ms". A value
                            // with no digits makes parseInt throw, and the value is kept as is.
                            String digits = value.replaceAll("\\D", "");
                            try {
                                value = value.replace(digits, String.valueOf(Integer.parseInt(digits) * 2));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A later entry with the same key replaces an earlier one; "raw" entries
                        // are never stored. Null is returned only for empty input.
                        result.putOpt(key, value);
                    }
                } catch (Exception e) {}
            }
        }
        if (!TextUtils.isEmpty(videoResolution)) {
            try {
                result.putOpt("resolution", videoResolution);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void sendHelperMessage(String message) {
        AcsPlayer.StreamSdkQ(message);
    }

    public static void sendHelperRawMessage(String message) {
        AcsPlayer.nativeExtend2(message);
    }

    // Without the SDK's activity, the room latency reaches the app as an action message
    public void sendRoomLatency(long latency) {
        try {
            JSONObject json = new JSONObject();
            // Produces JSON like {"action":"roomLatency","latency":35}, which the app receives as
            // onActionMessage on the main thread.
            json.put("action", "roomLatency");
            json.put("latency", latency);
            postActionMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // The screenshot sockets of the devices in the config (connectDevices' JSON), asked every interval seconds
    public static void connectDevices(JSONObject config, int screenshotIntervalSeconds) {
        // setup must come before start so the handler starts with the new device list and
        // interval.
        TelriBexMsgHandler.getInstance().setup(config, screenshotIntervalSeconds);
        TelriBexMsgHandler.getInstance().start();
    }

    public static void disconnectDevices() {
        TelriBexMsgHandler.getInstance().stopAndClearDevices();
    }

    /**
     * Posts through the main handler, so the message is handled later with a null Activity.
     */
    public void sendExtMessageWithoutActivity(String message) {
        sendExtMessage((Activity) null, message);
    }

    public static void dispatchExitConfirm() {
        if (callback == null) {
            return;
        }
        callback.onExitConfirm();
    }

    public static void postHttpResponse(String response) {
        Log.info("CloudAppClientInternal", "callbackHttpResponse == " + response);
        mainHandler.obtainMessage(300080, response).sendToTarget();
    }

    /**
     * Posts 300060 before 300061, so the callback gets onAcquireCtrl before onPermissionRequest
     * for the same parameter.
     */
    public static void postPermissionRequestToUi(String param) {
        postAcquireCtrl(param);
        Log.info("CloudAppClientInternal", "callbackPermissionRequestToUi == " + param);
        mainHandler.obtainMessage(300061, param).sendToTarget();
    }

    /**
     * Message 30000 leads to doCallbackSuccess, which resets session state before calling
     * onSuccess.
     */
    public static void postSuccess() {
        mainHandler.obtainMessage(30000).sendToTarget();
    }

    /**
     * The trace report is sent only when a callback exists. It uses the current request's bundle
     * and status 200, and includes both the parsed JSON and the raw text.
     */
    public static void dispatchProfileReceived(String profile) {
        JSONObject result = parseProfile(profile);
        if (result != null) {
            if (callback != null) {
                callback.onProfileReceived(result.toString());
                TraceReporter.getInstance()
                        .report(RequestRouter.getCurrentRequest().getBundle(),
                        "onProfileReceived", 200L, result, profile);
            }
        }
    }

    /**
     * Values outside 0 to 3 are ignored without any error.
     */
    public static void setQualityLevel(int level) {
        if (level >= 0 && level <= 3) {
            StreamSdkW.StreamSdkU().StreamSdkE(level);
        }
    }

    public static void startScreenshotSocket() {
        TelriBexMsgHandler.getInstance().start();
    }

    public static void dispatchUserIdle() {
        if (callback == null) {
            return;
        }
        callback.onUserIdle();
    }

    public static void setInputSource(int source) {
        StreamSdkW.StreamSdkU().StreamSdkQ("inputSource", source);
    }

    /**
     * Sends {"action":"stopScreenRecord"}; JSON errors are printed, not thrown.
     */
    public static void stopScreenRecord() {
        try {
            JSONObject action = new JSONObject();
            action.put("action", "stopScreenRecord");
            StreamSdkW.StreamSdkU().StreamSdkQ(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeRoom() {
        AcsPlayerService.getInstance().closeRoom();
    }

    /**
     * Returns false without sending when the device's screenshot socket is not connected; true
     * only means the text was handed to the socket handler.
     */
    public static boolean sendScreenshotMessage(String userId, String text) {
        if (!isScreenshotSocketRunning(userId)) {
            Log.info("CloudAppClientInternal", "isScreenshotSocketRunning false " + userId);
            return false;
        }
        TelriBexMsgHandler.getInstance().sendExtendMessage(text, userId);
        return true;
    }

    public static void setIdleTime(int idleTime) {
        Log.info("CloudAppClientInternal", "======== idleTime ========" + idleTime);
        // Seconds are multiplied in long arithmetic, then clamped. For example, 3,000,000 s is
        // 3,000,000,000 ms, above 2,147,483,647, so the int maximum is passed; negative values go
        // through unchanged.
        long idleMillis = idleTime * 1000L;
        Log.info("CloudAppClientInternal", "======== idleCount ========" + idleMillis);
        com.cylara.acsdk.adapter.StreamSdkE.StreamSdkS(idleMillis <= Integer.MAX_VALUE ? (int) idleMillis : Integer.MAX_VALUE);
    }

    /**
     * org.json putOpt skips null values, so a slot without a userId or admin simply lacks those
     * keys.
     */
    public static String getSlotInfo() {
        JSONObject info = new JSONObject();
        Slot slot = StreamSdkW.StreamSdkU().StreamSdkD();
        try {
            info.putOpt("uid", slot.userId);
            info.putOpt("id", slot.id);
            info.putOpt("admin", slot.admin);
            info.putOpt("enableControl", slot.hasCtrl());
            info.putOpt("hasAdmin", slot.hasAdmin());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Teardown runs in this order, and then message 30001 is posted, so onTerminated reaches the
     * main thread after cleanup, and only if a terminal failure-type callback was already
     * delivered.
     */
    public static void exit() {
        SpUtils.exit();
        PlayerLicenseCache.getInstance().fini();
        TelriBexMsgHandler.getInstance().stop();
        AcsSettings.setSessionId("");
        mainHandler.obtainMessage(30001).sendToTarget();
    }

    public static void dispatchOrientationChange(int orientation) {
        if (callback == null) {
            return;
        }
        callback.onOrientationChange(orientation);
    }

    public static void postUserIdle() {
        mainHandler.obtainMessage(30007).sendToTarget();
    }

    public static boolean sendScreenshotJson(String userId, JSONObject data) {
        if (!isScreenshotSocketRunning(userId)) {
            Log.info("CloudAppClientInternal", "isScreenshotSocketRunning false " + userId);
            return false;
        }
        TelriBexMsgHandler.getInstance().sendExtraMessage(data, userId);
        return true;
    }

    /**
     * Runs for message 30002, which only handleFailure and postFailure send.
     */
    public static void dispatchFailure(int code, String message) {
        doCallbackFailure(code, message);
    }

    public static void dispatchExtMessage(Activity activity, String message) {
        handleExtMessage(activity, message);
    }

    public static void handleExpiredTick(Activity activity, long timeInMillis) {
        dispatchExpiredTick(activity, timeInMillis);
    }

    /**
     * The whole method locks on the class, so the check-and-set of both flags and the single
     * terminal callback happen as one step, even if several failures arrive together.
     */
    public static void doCallbackFailure(int code, String message) {
        synchronized (CloudAppClientInternal.class) {
            // The launch-cost trace ends with the first failure's code, even when no callback is
            // set or one was already delivered.
            if (!launchCostTraced.get()) {
                launchCostTraced.set(true);
                LaunchCost.endTraceCostTime(PlayerLauncher.getInstance().getRequestBundle(), false, code,
                        message);
            }
            if (callback != null && !mCallbackInvoked.get()) {
                Log.info("CloudAppClientInternal",
                        String.format("=== doCallbackFailure code is %s , message is %s== retrying is %s state is %s",
                        Integer.valueOf(code), message, Boolean.valueOf(RetryHelper.getInstance().isRetrying()),
                        Boolean.valueOf(AcsPlayerService.getInstance().isPlaying())));
                // Code remapping: 502401 becomes 5021002, 7000 becomes 5021017 with the
                // background-timeout text, and 7001 becomes 5021019. Each message is localized by
                // code.
                if (code == 502401) {
                    Log.info("CloudAppClientInternal",
                            String.format(" format %s to %s ", Integer.valueOf(502401), Integer.valueOf(5021002)));
                    code = 5021002;
                }
                if (7000 == code) {
                    Log.info("CloudAppClientInternal", "MSGID_UI_PAUSE_TIMEOUT callbackFailure");
                    code = 5021017;
                    message = Utils.getLocalizedString(String.valueOf(5021017),
                            com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources().getString(R.string.background_timeout));
                }
                if (7001 == code) {
                    Log.info("CloudAppClientInternal", "UIERR_LOADING_TIMEOUT callbackFailure");
                    code = 5021019;
                    message = Utils.getLocalizedString(String.valueOf(5021019), message);
                }
                // 5021008 calls onUserExit, 5021201 calls onInterrupted, and 5021306 calls
                // onUpdateTopBackupDomainName; every other code calls onFailure.
                if (5021008 == code) {
                    callback.onUserExit();
                } else if (5021201 == code) {
                    Log.info("CloudAppClientInternal", "User interrupted callback");
                    callback.onInterrupted(code, Utils.getLocalizedString(String.valueOf(code), message));
                } else {
                    Log.info("CloudAppClientInternal", "isPlaying state  no handle , code is " + code);
                    Log.info("CloudAppClientInternal", "is mCallbackInvoked " + mCallbackInvoked.get());
                    if (mCallbackInvoked.get()) {
                        return;
                    }
                    Log.info("CloudAppClientInternal",
                            String.format("mCallback.onFailure code is %s message is %s callback is %s",
                            Integer.valueOf(code), message, callback));
                    if (5021306 == code) {
                        callback.onUpdateTopBackupDomainName(code, Utils.getLocalizedString(String.valueOf(code), message));
                    } else {
                        callback.onFailure(code, Utils.getLocalizedString(String.valueOf(code), message));
                    }
                }
                // Set after every branch, so whichever callback fired first is the only one until
                // recycle.
                mCallbackInvoked.set(true);
                return;
            }
            Log.info("CloudAppClientInternal",
                    String.format("=== doCallbackFailure mCallback is %s , mCallbackInvoked is %s", callback,
                    Boolean.valueOf(mCallbackInvoked.get())));
            return;
        }
    }

    public static void postScreenshotUpdate(String param) {
        mainHandler.obtainMessage(30009, param).sendToTarget();
    }

    public static void postFailure(int code, String message) {
        Log.info("CloudAppClientInternal", " callbackFailureToUi  " + code);
        // The code travels in arg1, arg2 is unused (-1), and the message text travels in obj.
        mainHandler.obtainMessage(30002, code, -1, message).sendToTarget();
    }

    public static void broadcastScreenshotMessage(JSONObject data, int flag) {
        TelriBexMsgHandler.getInstance().broadcast(data, flag);
    }

    // Goes through the screenshot socket when a target is given and the SDK is not ready, else through the helper
    public static void sendCustomMessage(String message, String target) {
        // In this branch the message goes both to the helper, through the same call
        // sendHelperMessage uses, and to the target's screenshot socket.
        if (!TextUtils.isEmpty(target) && !isSdkReady()) {
            AcsPlayer.StreamSdkQ(message);
            TelriBexMsgHandler.getInstance().sendExtendMessage(message, target);
        } else {
            sendHelperMessage(message);
        }
    }

    public static void setScreenshotOption(boolean enabled, String value) {
        // The boolean is sent to the socket handler as 1 or 0.
        TelriBexMsgHandler.getInstance().requestScreenShot(enabled ? 1 : 0, value);
    }

    /**
     * With an Activity, the message is handled at once on the caller's thread. Without one, it is
     * posted to the main thread and handled with a null Activity.
     */
    public static void sendExtMessage(Activity activity, String message) {
        if (activity != null) {
            handleExtMessage(activity, message);
        } else {
            postExtMessage(message);
        }
    }

    public static void postControllerEvent(int type, Object value) {
        AcsPlayerService.getInstance().postToUi(type, value);
    }

    public static void sendKeys(int... keys) {
        ExtendHandler.sendIntArray(keys);
    }

    /**
     * A null bundle is ignored; otherwise the package is set to "android" and both config keys are
     * emptied, overwriting any earlier values.
     */
    public static void resetPackageConfig(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("pkgName", "android");
        bundle.putString("config", "");
        bundle.putString("config_pkg_name", "");
    }

    public static void dispatchExpiredTick(Activity activity, long timeInMillis) {
        if (callback == null) {
            return;
        }
        callback.onExpiredTick(activity, timeInMillis);
    }

    public static void sendInput(byte[] data, int length) {
        StreamSdkW.StreamSdkU().StreamSdkQ(data, length);
    }

    // Asks the cloud side to write the Base64 encoded data to the given path
    public static void writeMessageToFile(String data, String path) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject action = new JSONObject();
            action.put("action", "_extMessage2File");
            action.put("path", path);
            // Flag 2 is Base64.NO_WRAP, so the encoded text has no line breaks inside the JSON
            // string; empty data is skipped but the path is not checked.
            action.put("data", Base64.encodeToString(data.getBytes(), 2));
            StreamSdkW.StreamSdkU().StreamSdkQ(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postRetry(int retries) {
        mainHandler.obtainMessage(30014, Integer.valueOf(retries)).sendToTarget();
    }

    /**
     * An empty type sends the data as is; otherwise it is wrapped, for example
     * {"type":"t","data":{...}}.
     */
    public static void sendTypedMessage(String type, JSONObject data) {
        try {
            if (TextUtils.isEmpty(type)) {
                StreamSdkW.StreamSdkU().StreamSdkQ(data);
            } else {
                JSONObject wrapped = new JSONObject();
                wrapped.put("type", type);
                wrapped.put("data", data);
                StreamSdkW.StreamSdkU().StreamSdkQ(wrapped);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initWithBizType(Bundle bundle, CloudAppBizType type) {
        // Clears state from any earlier session first, then stores the SDK version, using a fixed
        // fallback when CloudAppClient.mSdkVersion is empty.
        recycle();
        AppSdk.setBundleVersion(TextUtils.isEmpty(CloudAppClient.mSdkVersion) ? "9.1.27"
                : CloudAppClient.mSdkVersion);
        Serializable serializable = bundle.getSerializable("player_type");
        if (serializable != null && serializable instanceof PlayerType) {
            Log.info("CloudAppClientInternal", " playerType is " + serializable);
            RequestRouter.setPlayerType((PlayerType) serializable);
        }
        List<String> list = specialDevices;
        String model = Build.MODEL;
        if (list.contains(model)) {
            Log.info("CloudAppClientInternal", String.format("special device is %s , disable vdecOptimize", model));
            // Video decode optimization is switched off only for the exact models listed in
            // specialDevices.
            AcsConfigEx.setVdecOptimize(0);
        }
        if (!Utils.isBundleValueEmpty(bundle, "accessToken")) {
            // The token is copied under "originalAccessToken" only when present, and the original
            // key is kept.
            bundle.putString("originalAccessToken", bundle.getString("accessToken"));
        }
        bundle.putInt("bizType", (type == null ? CloudAppBizType.NORMAL : type).getValue());
        // The default keep-alive mode is set before setClient2CloudOptions, so an "app_keepalive"
        // extra can then raise it to 1.
        AcsSettings.setKeepAlive(Utils.getKeepAliveMode());
        AcsSettings.setLogLevel(3);
        setClient2CloudOptions(bundle, false);
        deleteProfileDirectory();
        // The stream stays marked not ready until the player service sets it again.
        AcsPlayerService.streamReady.set(false);
    }

    /**
     * With "app_extras", the text is parsed only to add client info and read "app_keepalive", and
     * the raw text itself is what gets encoded, even if it fails to parse. Without it, new options
     * are built with client info, auth "cloudapp" and cachedToken 1 or 0. The result is Base64
     * encoded without line breaks and stored as native auth args under the cloud type.
     */
    public static void setClient2CloudOptions(Bundle bundle, boolean isCachedLaunch) {
        String options = bundle.getString("app_extras", "");
        if (!TextUtils.isEmpty(options)) {
            try {
                JSONObject extras = new JSONObject(options);
                putClientInfo(bundle, extras);
                if (extras.optBoolean("app_keepalive", false)) {
                    AcsSettings.setKeepAlive(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            JSONObject extras = new JSONObject();
            try {
                putClientInfo(bundle, extras);
                extras.putOpt("auth", "cloudapp");
                extras.put("cachedToken", isCachedLaunch ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            options = extras.toString();
        }
        String encoded = Base64.encodeToString(options.getBytes(), 2);
        String type = bundle.getString("cloud_type", "telribex");
        cloudType = type;
        Log.info("CloudAppClientInternal",
                "setClient2CloudOptions options is " + encoded + ", cloudType " + type + ", isCachedLaunch " + isCachedLaunch);
        setAuthInfo(type, encoded);
    }

    /**
     * Lombok's SneakyThrows lets putOpt's checked JSONException escape without a throws clause. A
     * roomMemberRole of 1 gives "slave"; any other value, including an absent key read as 0, gives
     * "master".
     */
    @SneakyThrows
    public static void putClientInfo(Bundle bundle, JSONObject options) {
        options.putOpt("memberId", RequestRouter.getCurrentRequest().getMemId());
        options.putOpt("clientGroupCode", bundle.getString("clientGroupCode"));
        options.putOpt("clientId", bundle.getInt("roomMemberRole") == 1 ? "slave" : "master");
    }

    public static void setKeepingTime(int keepingTime, IRequestListener listener) {
        Log.info("CloudAppClientInternal", "=========setKeepingTime============" + keepingTime);
        try {
            JSONObject action = new JSONObject();
            action.put("action", "adjustKeepingTime");
            // Negative or zero times are sent to the cloud as 0, but setAfkTime still receives the
            // raw value; for example, -5 sends 0 and passes -5.
            action.put("keeping_time", keepingTime <= 0 ? 0 : keepingTime);
            StreamSdkW.StreamSdkU().StreamSdkQ(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerLauncher.getInstance().setAfkTime(keepingTime, 0, listener);
    }

    public static void setAuthInfo(String feature, String args) {
        // An empty feature clears both native keys, whatever args holds.
        if (TextUtils.isEmpty(feature)) {
            AcsConfig.nativePutInfo("authFeature", null);
            AcsConfig.nativePutInfo("authArgs", null);
        } else {
            AcsConfig.nativePutInfo("authFeature", feature);
            AcsConfig.nativePutInfo("authArgs", args);
        }
    }

    public static void sendPeerMessage(String key, String data, String extra) {
        if (sdkEnabled.get()) {
            AcsPlayerService.getInstance().sendPeerMessage(key, data, extra);
        } else {
            StreamSdkW.StreamSdkU().StreamSdkP();
        }
    }

    public static void sendPeerMessageWithFlag(String key, String data, int flag, String extra) {
        AcsPlayerService.getInstance().sendPeerMessageWithFlag(key, data, flag, extra);
    }

    public static void sendUserData(String userId, String... data) {
        AcsPlayerService.getInstance().sendUserData(userId, data);
    }

    public static void sendData(String... data) {
        AcsPlayerService.getInstance().sendData(data);
    }

    public static void setStreamEnabled(boolean enabled) {
        // The player service gets the inverted flag; disabling also makes an extra SDK call with
        // true.
        AcsPlayerService.getInstance().StreamSdkW(!enabled);
        if (!enabled) {
            StreamSdkW.StreamSdkU().StreamSdkQ(true);
        }
    }

    public static void startScreenRecord(String uploadUrl, Map<String, String> headers) {
        try {
            JSONObject action = new JSONObject();
            action.put("action", "startScreenRecord");
            action.put("uploadUrl", uploadUrl);
            // The "uploadHeader" object is added only for a non-empty map. For example,
            // {"Auth":"x"} gives "uploadHeader":{"Auth":"x"}.
            if (headers != null && !headers.isEmpty()) {
                JSONObject uploadHeader = new JSONObject();
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    uploadHeader.put(entry.getKey(), entry.getValue());
                }
                action.put("uploadHeader", uploadHeader);
            }
            StreamSdkW.StreamSdkU().StreamSdkQ(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendExpiredTick(Activity activity, long timeInMillis) {
        // With an Activity, the tick is delivered at once on the caller's thread; without one, it
        // is posted to the main thread with a null Activity.
        if (activity != null) {
            dispatchExpiredTick(activity, timeInMillis);
        } else {
            postExpiredTick(timeInMillis);
        }
    }

    public static void init(Bundle bundle) {
        // Uses the NORMAL biz type.
        initWithBizType(bundle, (CloudAppBizType) null);
    }

    public static void forwardUserData(String userId, String... data) {
        AcsPlayerService.getInstance().forwardUserData(userId, data);
    }

    /** The SDK's switches, set from CloudAppClient's use* calls and read by the request, trace and player code. */
    public static final class Flags {
        /**
         * All of these start false.
         */
        public static boolean IS_CPC_API;
        public static boolean ASYNC_STREAM;
        public static boolean IS_POOL_API;
        public static boolean USE_CLIENT_TOKEN;
        public static boolean ENABLE_MONITOR;
        public static boolean VERIFY_TOKEN_BY_TELRIBEX;
    }

    /**
     * Four switches that start true; nothing in this class reads them.
     */
    public static final class Features {
        public static boolean featureEnabled = true;
        public static boolean optionEnabled = true;
        public static boolean modeEnabled = true;
        public static boolean switchEnabled = true;
    }
}
