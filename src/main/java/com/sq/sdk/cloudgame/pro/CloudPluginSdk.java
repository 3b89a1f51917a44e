/*
 * Singleton facade that implements ICloudPluginSdk mostly by forwarding each call to the CloudSdk
 * singleton or to static CloudAppClient methods, casting CloudSdk where a method exists only on
 * the concrete class. Its own logic is in adjustPlayerResolution, which picks a frame aspect from
 * the stored per-device resolution state, sends it to the client, toggles stretching through
 * enableStretchScreenInOpenNavBar and shifts the player view's margins to leave room for the
 * navigation bar. start needs init to have run first and then either lets CloudSdk open its own
 * player screen or binds a caller-supplied PlayerFragment. The screenshot helpers read the current
 * StartConfig, and uploadSdkLogs turns a code-and-message callback into success or error calls.
 */
package com.sq.sdk.cloudgame.pro;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.FrameAspectType;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.ScreenshotDevice;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.shield.SpeedShieldConfig;
import com.sq.sdk.cloudgame.ui.shortcut.IShortcutPermissionListener;
import com.sq.sdk.cloudgame.ui.shortcut.ShortcutHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * pro版本SDK，提供ICloudPluginSdk的默认实现
 */
public class CloudPluginSdk implements ICloudPluginSdk {
    public static final String TAG = "CloudPluginSdk";

    /**
     * Holder idiom: the JVM creates the single instance lazily on first access from getInstance,
     * with class initialization giving thread safety.
     */
    public static class InnerClass {
        public static final CloudPluginSdk cloudSdk = new CloudPluginSdk();
    }

    /**
     * Returns the same instance on every call.
     */
    public static ICloudPluginSdk getInstance() {
        return CloudPluginSdk.InnerClass.cloudSdk;
    }

    /**
     * 根据实际流的分辨率和客户布局分别来进行设置
     */
    @Override
    public void adjustPlayerResolution(String uPhoneID, PlayerFragment playerFrag, boolean needChangeFullScreen, int orientation, int naviBarHeight) {
        // Returns silently when there is no fragment or no view yet; then no aspect is sent to the
        // client and no margins change.
        if (playerFrag == null) {
            return;
        }
        View playerView = playerFrag.getView();
        if (playerView == null) {
            return;
        }

        try {
            Log.i(TAG, "adjustPlayerResolution userPhoneId " + uPhoneID + ", isOpenNavBar "
                    + needChangeFullScreen + " mOrientation " + orientation + " navBarHeight " + naviBarHeight);

            // The state is saved per device id; 1 forces 16:9, and any other value falls to the
            // full-screen aspect branch.
            int appResolutionState = SpConst.getResolutionState(playerView.getContext().getApplicationContext()
                    .getApplicationContext(), uPhoneID);
            boolean isForceFrame16_9 = appResolutionState == 1;
            if (isForceFrame16_9) {
                //强制16：9
                enableStretchScreenInOpenNavBar(FrameAspectType.values()[appResolutionState], playerFrag, needChangeFullScreen);

                // The same value 1 used as the index into FrameAspectType.values() is sent as the
                // client's aspect code, so the enum order and the client's codes must match.
                CloudAppClient.setSpecifyFrameAspect(true, appResolutionState);
            } else {
                // FRAME_ASPECT_NON skips the 16:9 branch in enableStretchScreenInOpenNavBar, so
                // stretching there depends on the start config.
                enableStretchScreenInOpenNavBar(FrameAspectType.FRAME_ASPECT_NON, playerFrag, needChangeFullScreen);

                // Utils derives the aspect code from orientation and bar height; it is logged
                // before being sent.
                int fullScreenAspect = Utils.calRealSupportAspect(orientation, naviBarHeight);
                Log.i(TAG, " adjustPlayerResolution full " + fullScreenAspect + ", navbarHeight " + naviBarHeight);
                CloudAppClient.setSpecifyFrameAspect(true, fullScreenAspect);
            }

            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            // Margins change only when the params are MarginLayoutParams; otherwise the same
            // params are set back unchanged.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // Portrait reserves the bar space at the bottom and landscape at the right,
                // zeroing the other margin: landscape with bar height 120 and needChangeFullScreen
                // true gives rightMargin 120 and bottomMargin 0, while needChangeFullScreen false
                // gives 0 for both.
                if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = needChangeFullScreen ? naviBarHeight : 0;
                    ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = 0;
                } else {
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                    ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = needChangeFullScreen ? naviBarHeight : 0;
                }
            }
            // Setting the params again makes the view request a new layout with the edited
            // margins.
            playerFrag.getView().setLayoutParams(layoutParams);

        } catch (Exception exp) {
            // Any runtime failure is only logged; steps already done, such as the aspect already
            // sent to the client, are not undone.
            Log.i(TAG, "adjustPlayerResolution " + exp.getMessage());
        }

    }

    /**
     * Decides whether the player stretches the picture to fill the screen when the system bars are
     * open; errors are logged and swallowed.
     */
    private void enableStretchScreenInOpenNavBar(FrameAspectType aspectType, PlayerFragment playerFrag, boolean needChangeFullScreen) {
        try {
            // For 16:9 stretching is always turned off, whatever the start config says.
            if (FrameAspectType.FRAME_ASPECT_16_9.equals(aspectType)) {
                Log.d(TAG, "enableStretch false");
                playerFrag.enableStretch(false);
                return;
            }

            //打开系统栏导致留黑边的问题，开启此开关能够平拉填充游戏画面到满屏
            StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
            // Without a StartConfig, or with the option off, the current stretch setting is left
            // as it is.
            if (config != null && config.isOpenSysBarByStretchScreen()) {
                // With the option on, needChangeFullScreen sets the stretch state directly.
                if (needChangeFullScreen) {
                    Log.d(TAG, "enableStretch true");
                    playerFrag.enableStretch(true);
                } else {
                    Log.d(TAG, "enableStretch false");
                    playerFrag.enableStretch(false);
                }
            }
        } catch (Exception exp) {
            Log.e(TAG, "enableStretchScreenInOpenNavBar error " + exp.getMessage());
        }
    }

    @Override
    public boolean cleanCloudSdkCache(String uPhoneID) {
        return CloudSdk.getInstance().cleanCloudSdkCache(uPhoneID);
    }

    @Override
    public boolean init(Context context, SdkConfig config, CloudAppClient.Callback callback) {
        Log.d(TAG, "init begin ===== ");
        // start treats a null SdkConfig as not initialized, so this must be called before start.
        return ((CloudSdk) CloudSdk.getInstance()).initImpl(context, config, callback);
    }

    @Override
    public boolean fini() {
        Log.d(TAG, "fini begin ===== ");
        return CloudSdk.getInstance().fini();
    }

    @Override
    public void setSdkCallback(CloudAppClient.Callback callback) {
        CloudAppClient.setCallBack(callback);
    }

    @Override
    public void setProfile(int profile) {
        CloudAppClient.setProfile(profile);
    }

    @Override
    public boolean start(Context context, StartConfig startConfig, PlayerFragment playerFragment) {
        Log.i(TAG, "start BEGIN ====");
        // Without an SdkConfig the user sees a toast and start returns false before touching the
        // client.
        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig() == null) {
            Toast.makeText(context, "未初始化SDK，请重启app再试！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // When isCustomizeActivity is false, CloudSdk runs its own player screen and
        // playerFragment is not used.
        if (!((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isCustomizeActivity()) {
            Log.i(TAG, "start BEGIN NOT customize activity use CloudPlayerActivity");
            return CloudSdk.getInstance().start(context, startConfig);
        } else {
            Log.i(TAG, "start BEGIN with customize activity in uplayer ====");
            // Existing device connections are dropped before the caller's fragment is bound, and
            // only then does startImpl run with that fragment.
            CloudAppClient.disconnectDevices();
            CloudAppClient.bindFragment(playerFragment, null);
            return ((CloudSdk) CloudSdk.getInstance()).startImpl(context, startConfig, playerFragment);
        }
    }

    @Override
    public void stop() {
        CloudSdk.getInstance().stop(null);
    }

    @Override
    public void setPlayerResolution(boolean useDebugResolution, int width, int height) {
        // Unlike adjustPlayerResolution, this passes an explicit width and height and lets the
        // caller switch the override off.
        CloudAppClient.setSpecifyFrameAspect(useDebugResolution, width, height);
    }

    @Override
    public void launchApp(String appId) {
        Log.d(TAG, "launchApp " + appId);
        CloudAppClient.startGame(appId);
    }

    @Override
    public int getPlayerOrientation() {
        return CloudAppClient.getPlayerOrientation();
    }

    @Override
    public void sendKeyEvent(int keyCode) {
        CloudAppClient.sendKeyEvent(keyCode);
    }

    @Override
    public void root(int i, IRequestListener listener_) {
        CloudSdk.getInstance().root(i, listener_);
    }

    @Override
    public void reboot(Bundle param) {
        // A null bundle selects the reboot call that takes no parameters.
        if (param == null) {
            CloudAppClient.reboot();
        } else {
            CloudAppClient.reboot(param);
        }
    }

    @Override
    public void uploadApps(String uPhoneID, Map<String, String> appInfos) {
        CloudSdk.getInstance().requestUploadApps(uPhoneID, appInfos);
    }

    @Override
    public void uploadApps(String uPhoneID, Map<String, String> appInfos, Bundle extra) {
        CloudSdk.getInstance().requestUploadApps(uPhoneID, appInfos, extra);
    }

    @Override
    public String getVersion() {
        return CloudSdk.getInstance().getVersion();
    }

    @Override
    public void requestNotifyScreenshot(Bundle reqParam, IRequestListener listener_) {
        CloudAppClient.notifyScreenshot(reqParam, listener_);
    }

    @Override
    public void refreshSdkLinkScreenshot(Bundle screenShotParam, ICloudSdkListener listener_) {
        CloudSdk.getInstance().notifyScreenshot(screenShotParam, listener_);
    }

    @Override
    public void switchTelriBexClassify(Bundle switchParam, ICloudSdkListener cloudSdkListener_) {
        CloudSdk.getInstance().switchTelriBexClassify(switchParam, cloudSdkListener_);
    }

    @Override
    public void updateTopDomainNames(String uPhoneID, boolean asyncConfig) {
        CloudSdk.getInstance().updateTopDomainNames(uPhoneID, asyncConfig);
    }

    @Override
    public void initSdkLineScreenshot(Bundle screenShotParam, List<ScreenshotDevice> screenshotDevices) {
        ((CloudSdk) CloudSdk.getInstance()).initSdkLineScreenshot(screenShotParam, screenshotDevices);
    }

    @Override
    public void startSdkLinkScreenshot(List<String> dids) {
        // Stores the device id list in CloudSdk, then runs the same path as the no-argument
        // overload.
        CloudSdk.getInstance().setDeviceList(dids);
        startSdkLinkScreenshot();
    }

    @Override
    public void startSdkLinkScreenshot() {
        StartConfig config = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        // Connects only when a StartConfig exists and its screenshot URL is empty, passing an
        // empty string plus the token, interval and size taken from that config.
        if (config != null && TextUtils.isEmpty(config.getScreenShotUrl())) {
            ((CloudSdk) CloudSdk.getInstance()).connectScreenShotDevices(false, "", config.getuToken(),
                    config.getScreenshotInterval(), config.getScreenShotWH());
        }
    }

    /**
     * notifyToUpLayerScreenshotUpdate takes the id before the URL, so the two are passed in the
     * reverse of this method's order, with null as the third argument.
     */
    @Override
    public void onSdkLinkScreenshotUpdate(String screenshotUrl, String telriBexId) {
        ((CloudSdk) CloudSdk.getInstance()).notifyToUpLayerScreenshotUpdate(telriBexId, screenshotUrl, null);
    }

    @Override
    public void onSdkLinkScreenshotFailed(String msg) {
        ((CloudSdk) CloudSdk.getInstance()).notifyScreenshotConnectFailed(msg);
    }

    @Override
    public void uploadSdkLogs(Bundle param, IRequestListener listener_) {
        // Adapts the code-and-message callback to IRequestListener: code 200 calls onSuccess and
        // any other code calls onError, each with the message; a null listener_ drops the result.
        CloudSdk.getInstance().requestUploadSdkLogs(param, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String msg) {
                if (listener_ != null) {
                    if (code == 200) {
                        listener_.onSuccess(msg);
                    } else {
                        listener_.onError(msg);
                    }
                }
                // Returns true for every code, including when listener_ is null.
                return true;
            }
        });
    }

    @Override
    public void muteVoice(boolean mute) {
        CloudAppClient.muteVoice(mute);
    }

    @Override
    public void uploadFiles(String telriBexID, String path, FileMimeType fileMimeType, Bundle extra, IRequestListener clientListener) {
        CloudSdk.getInstance().uploadFileToTelriBex(telriBexID, path, fileMimeType, extra, clientListener);
    }

    @Override
    public void uploadFiles(String uPhoneID, String path, FileMimeType fileMimeType, IRequestListener clientListener) {
        CloudSdk.getInstance().uploadFileToTelriBex(uPhoneID, path, fileMimeType, clientListener);
    }

    @Override
    public void cancelUploadFile(String telriBexID_, String filePath_, IRequestListener clientListener) {
        CloudSdk.getInstance().cancelUploadFile(telriBexID_, filePath_, clientListener);
    }

    @Override
    public void saveExtMessageToCloud(String telriBexID, String extMessage) {
        CloudSdk.getInstance().saveExtMessageToCloud(telriBexID, extMessage);
    }

    @Override
    public void sendExtMessageToCloudapp(String extMessage) {
        CloudSdk.getInstance().sendMsgToCloud(extMessage);
    }

    @Override
    public boolean isPlaying() {
        return CloudAppClient.isPlaying();
    }

    @Override
    public void stopScreenshot() {
        CloudSdk.getInstance().stopScreenShot();
    }

    @Override
    public void resumeScreenshot(Bundle param, List<String> cloudPhones) {
        CloudSdk.getInstance().resumeScreenshot(param, cloudPhones);
    }

    @Override
    public long getCurrentDeviceRegionId() {
        return CloudSdk.getInstance().getCurrentDeviceRegionId();
    }

    @Override
    public void createShortcut(Context context, String id, String label, String iconUrl, String action, String data,
                               boolean showConfirm, IShortcutPermissionListener listener) {
        // Goes straight to the ShortcutHelper singleton rather than through CloudSdk.
        ShortcutHelper.getInstance().createShortcut(context, id, label, iconUrl, action, data, showConfirm, listener);
    }

    @Override
    public void groupControl(boolean start, Bundle extra, String telriBexId) {
        CloudSdk.getInstance().groupControl(start, extra, telriBexId);
    }

    @Override
    public boolean sensorShaking(int id) {
        return CloudSdk.getInstance().sensorShaking(id);
    }

    @Override
    public void setDeviceList(List<String> list) {
        CloudSdk.getInstance().setDeviceList(list);
    }

    @Override
    public Set<String> getUploadingFiles() {
        return CloudSdk.getInstance().getUploadingFiles();
    }

    @Override
    public void setUploadGlobalListener(IRequestListener listener) {
        CloudAppClient.setUploadGlobalListener(listener);
    }

    @Override
    public boolean speedShieldCheck(SpeedShieldConfig speedShieldConfig, IRequestListener resultCallback) {
        return CloudSdk.getInstance().speedShieldCheck(speedShieldConfig, resultCallback);
    }
}
