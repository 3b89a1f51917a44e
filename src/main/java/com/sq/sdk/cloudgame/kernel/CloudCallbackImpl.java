/*
 * Receives callbacks from CloudAppClient and turns a subset of them into JSON messages for the
 * SDK's listeners. makeCallbackMessage builds an object with action, status and optional message
 * fields and sends it with code 200 to mCloudSdkListener if that listener is set, otherwise to
 * mSdkInitListener. setStartConfig supplies the start config and the cloud listener, and fini
 * clears all held references. Connection failure, termination, reboot failure and a screenshot
 * update also stop the session or close CloudPlayerActivity. Many callbacks only log or do
 * nothing.
 */
package com.sq.sdk.cloudgame.kernel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.cylara.acsdk.widget.PermissionListener;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.ISdkInitListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

import org.json.JSONObject;

public class CloudCallbackImpl implements CloudAppClient.Callback {

    public static final String TAG = "CloudCallbackImpl";

    /**
     * Used only to apply orientation changes, and only when it is an Activity.
     */
    public Context mContext;
    /**
     * Gates the onLaunchSuccess message and the delayed screenshot reconnect in onTerminated.
     */
    public StartConfig mStartConfig;

    /**
     * Preferred receiver of forwarded messages; set by setStartConfig or setCloudSdkListener.
     */
    public ICloudSdkListener mCloudSdkListener;

    /**
     * Fallback receiver, used only while mCloudSdkListener is null.
     */
    public ISdkInitListener mSdkInitListener;

    public CloudCallbackImpl(Context context, ISdkInitListener sdkInitListener) {
        mContext = context;
        mSdkInitListener = sdkInitListener;
    }

    /**
     * Leaves mSdkInitListener null, so messages reach a caller only after a cloud listener is set.
     */
    public CloudCallbackImpl(Context context) {
        mContext = context;
    }

    /**
     * Once cleared, later callbacks find both listeners null and their messages are dropped after
     * logging.
     */
    public void fini() {
        mStartConfig = null;
        mSdkInitListener = null;
        mCloudSdkListener = null;
        mContext = null;
    }

    /**
     * Example: action "onFailureConnect", status 1002 and data "timeout" produce an object with
     * action "onFailureConnect", status 1002 and message "timeout".
     */
    private void makeCallbackMessage(String action, int status, Object data) {
        try {
            JSONObject msg = new JSONObject();
            msg.putOpt("action", action);
            msg.putOpt("status", status);
            // The message field is omitted only for null data; the empty string sent by
            // onTerminated is kept as an empty message.
            if (data != null) {
                msg.putOpt("message", data);
            }

            Log.i(TAG, "makeCallbackMessage mCloudSdkListener " + mCloudSdkListener +
                    ", mSdkInitListener " + mSdkInitListener + msg.toString());
            // The outer code is always 200 and the real result is in status; exactly one listener
            // is notified, or none if both are null.
            if (mCloudSdkListener != null) {
                mCloudSdkListener.onMessage(200, msg.toString());
            } else if (mSdkInitListener != null) {
                mSdkInitListener.onMessage(200, msg.toString());
            }
        } catch (Exception e) {
            // JSON or listener exceptions are printed and not passed on.
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuOnClick(Activity activity, int code) {
        Log.d(TAG, String.format("menu code is %s  ", code));
    }

    @Override
    public void onExitConfirm() {
    }

    @Override
    public boolean onCloudAppPermissionRequest(PermissionListener permissionListener, String... strings) {
        Log.i(TAG, "onCloudAppPermissionRequest  " + permissionListener + ", " + strings);
        // Returns false without calling permissionListener.
        return false;
    }

    @Override
    public void onPermissionRequest(String authorizeStr) {
    }

    @Override
    public void onPermissionResult(String resultStr) {
    }

    @Override
    public void onProfileReceived(String profile) {
    }

    @Override
    public void onProfileChangedResult(String result) {
    }

    @Override
    public void onRoomInfoUpdate(String extra) {
    }

    @Override
    public void onHttpResponse(String response) {
    }

    @Override
    public void onSlotsInfo(String info) {
    }

    @Override
    public void onConnectedSuccess() {
        Log.d(TAG, "onConnectedSuccess ");
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "====onSuccess device====" + CloudAppClient.getDeviceId());

        // onLaunchSuccess is reported only after a start config has been set.
        if (mStartConfig != null) {
            makeCallbackMessage("onLaunchSuccess", 0, "start success");
        }
    }

    @Override
    public void onInterrupted(int errCode, String errMsg) {
        Log.i(TAG, "onInterrupted errCode  " + errCode + ", errMsg = " + errMsg);
    }

    @Override
    public void onRetry(int errCode) {
        Log.d(TAG, "onRetry errCode  " + errCode);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        Log.d(TAG, "onFailure code = " + errCode + ", message = " + errMsg);
        // The client is stopped before the failure is reported, and the player is closed last.
        CloudAppClient.stop();
        makeCallbackMessage("onFailureConnect", errCode, errMsg);

        CloudPlayerActivity.finishPlayer();
    }

    @Override
    public void onActionMessage(String action) {
        Log.d(TAG, "onActionMessage   " + action);

        try {
            makeCallbackMessage("onCloud2AppMessage", 0, action);
        } catch (Exception e) {
            Log.d(TAG, "onActionMessage err " + e.getMessage());
        }
    }


    @Override
    public void onTerminated() {
        Log.d(TAG, "----------onTerminated----------");

        CloudAppClient.stop();

        // Both the cloud session and the screenshot capture are stopped before anything is
        // reported.
        CloudSdk.getInstance().stopScreenShot();

        // A screenshot reconnect is scheduled only when a start config exists and its screenshot
        // URL is empty; it runs on the main looper 300 ms later, using the token, interval and
        // size from the config.
        if (mStartConfig != null && TextUtils.isEmpty(mStartConfig.getScreenShotUrl())) {
            Log.e(TAG, " connectScreenShotDevices ");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    ((CloudSdk) CloudSdk.getInstance()).
                            connectScreenShotDevices(false, "",
                                    mStartConfig.getuToken(), mStartConfig.getScreenshotInterval(),
                                    mStartConfig.getScreenShotWH());
                }
            }, 300);
        }
        // Sent right away, before the delayed reconnect runs.
        makeCallbackMessage("onTerminal", 0, "");
        CloudPlayerActivity.finishPlayer();
    }

    @Override
    public void onUserIdle() {
        Log.i(TAG, "onUserIdle ");
    }

    @Override
    public void onApkInstallFailed(String filePath, String msg) {
    }

    @Override
    public void onApkInstalled(String filename) {

    }

    @Override
    public void onPayment(Activity activity, String info) {
    }

    @Override
    public void onRebootSuccess() {
        Log.i(TAG, "onRebootSuccess  ");
    }

    @Override
    public void onRebootFailed(String msg) {
        Log.i(TAG, "onRebootFailed " + msg);
        // A failed reboot closes the player but sends no message to the listeners.
        CloudPlayerActivity.finishPlayer();
    }

    @Override
    public void onScreenshotUpdate(String token, String time) {

        Log.d(TAG, "onScreenshotUpdate  " + token + ", path = " + time);

        // If either value is empty, nothing is forwarded and the player stays open.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(time)) {
            return;
        }

        ((CloudSdk) CloudSdk.getInstance()).notifyToUpLayerScreenshotUpdate(token, time, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String msg) {
                // Uses the same listener precedence as makeCallbackMessage but passes the upper
                // layer's code and message through unchanged.
                if(mCloudSdkListener != null){
                    mCloudSdkListener.onMessage(code, msg);
                }else if(mSdkInitListener != null){
                    mSdkInitListener.onMessage(code, msg);
                }
                return false;
            }
        });

        // The player is closed after the screenshot update has been handed on.
        CloudPlayerActivity.finishPlayer();
    }

    @Override
    public void onScreenshotFailed(String msg) {
        Log.d(TAG, "onScreenshot auth failed  " + msg);
        // Screenshot failures go through the auth-failure path, so both are reported to CloudSdk
        // the same way.
        onScreenshotAuthFailed(msg);
    }

    @Override
    public void onScreenshotAuthFailed(String msg) {
        Log.d(TAG, "onScreenshot auth failed  " + msg);
        ((CloudSdk) CloudSdk.getInstance()).notifyScreenshotConnectFailed(msg);
    }

    @Override
    public void onOrientationChange(int orientation) {
        Log.d(TAG, String.format(" onOrientationChange  orientation = %s ", orientation));
        // The orientation is applied only when the context is an Activity; otherwise the callback
        // just logs.
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onAcquireCtrl(String ctrlInfo) {
    }

    @Override
    public void onExpiredTick(Activity activity, long expiredTime) {
    }

    @Override
    public void onRestoreFilesDownloadComplete(String url) {
    }

    @Override
    public void onRestoreFilesDownloadFailure(Bundle resultData, String downloadPath, String error) {
    }

    @Override
    public void onUpdateTopBackupDomainName(int i, String s) {
        Log.d(TAG, "onUpdateTopBackupDomainName  " + i + ", " + s);
        // The callback's integer becomes the status of the forwarded message.
        makeCallbackMessage("onTopDomainNameUnavailable", i, s);
    }

    @Override
    public void onExtMessageReceived(Activity activity, String s) {
        Log.i(TAG, "onExtMessageReceived message " + s);
        try {
            // The text must parse as a JSON object; if not, the exception is printed and nothing
            // is forwarded. Unlike onActionMessage, which sends the raw string, this nests the
            // object as the message.
            JSONObject msg = new JSONObject(s);
            makeCallbackMessage("onCloud2AppMessage", 0, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserExit() {
    }

    public void setCloudSdkListener(ICloudSdkListener listener) {
        mCloudSdkListener = listener;
    }

    public void setStartConfig(StartConfig startConfig) {
        mStartConfig = startConfig;
        // The config's listener replaces the current cloud listener, even when it is null, in
        // which case messages fall back to mSdkInitListener; a null config keeps the previous
        // listener.
        if (startConfig != null) {
            setCloudSdkListener(startConfig.getListener());
        }
    }
}
