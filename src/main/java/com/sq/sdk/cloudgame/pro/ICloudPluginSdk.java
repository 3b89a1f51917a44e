package com.sq.sdk.cloudgame.pro;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.ScreenshotDevice;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.shield.SpeedShieldConfig;
import com.sq.sdk.cloudgame.ui.shortcut.IShortcutPermissionListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contract for the cloud phone plugin. The boolean returns of init, fini and start report success
 * as true and failure as false.
 */
public interface ICloudPluginSdk {

    /**
     * initialize sdk
     * @param context application context
     * @param config sdk config
     * @param callback sdk callback
     * @return true : success; false: failed
     */
    boolean init(Context context, SdkConfig config, CloudAppClient.Callback callback);

    /**
     * finishing sdk resources
     */
    boolean fini();

    /**
     * start cloud phone
     * @param config start config
     * @param context the activity which start cloud phone
     * @param fragment cloud phone container
     * @return true : success; false: failed
     * @see StartConfig
     */
    boolean start(Context context, StartConfig config, PlayerFragment fragment);

    /**
     * Takes the same callback type that init receives.
     */
    void setSdkCallback(CloudAppClient.Callback callback);

    /**
     * adjust player resolution.
     * @param playerId  player owner
     * @param fragment  player container
     * @param b true: landscape false portrait
     * @param width player view width
     * @param height player view height
     */
    void adjustPlayerResolution(String playerId, PlayerFragment fragment, boolean b, int width, int height);

    /**
     * launch an app by package name.
     * @param pkg app package name
     */
    void launchApp(String pkg);

    void root(int on, IRequestListener listener);

    /**
     * stop cloud phone
     */
    void stop();

    /**
     * reboot cloud phone.
     * @param bundle params for reboot operation
     */
    void reboot(Bundle bundle);


    /**
     * @param isMute true: mute
     */
    void muteVoice(boolean isMute);

    /**
     * @param level the level
     */
    void setProfile(int level);

    /**
     * 发送按键事件
     * @param keyCode 键值，分为下述：
     * 按键 键值
     * HOME 3
     * RECENT 187
     * BACK 4
     */
    void sendKeyEvent(int keyCode);

    /**
     * 抖动手机
     * @param shakeLight
     */
    boolean sensorShaking(int shakeLight);

    /**
     * update top domain names
     * @param dnsGroup
     * @param supportMultiDns
     */
    void updateTopDomainNames(String dnsGroup, boolean supportMultiDns);

    /**
     * @param traceExt extends params
     */
    void sendExtMessageToCloudapp(String traceExt);

    void saveExtMessageToCloud(String msg, String b);

    /**
     * 获取云游戏版本号
     */
    String getVersion();

    /**
     * Form without an ext Bundle. The overload below carries extra request parameters in ext.
     */
    void uploadFiles(String filePath, String targetPath, FileMimeType type, IRequestListener listener);

    void uploadFiles(String file, String targetFolder, FileMimeType type, Bundle ext, IRequestListener listener);

    void setUploadGlobalListener(IRequestListener listener);

    /**
     * Both the file name and the path are passed, and the outcome is reported through the
     * listener.
     */
    void cancelUploadFile(String fileName, String filePath, IRequestListener listener);

    int getPlayerOrientation();

    /**
     * Returns a Set, so a file path appears at most once no matter how often it was queued.
     */
    Set<String> getUploadingFiles();

    /**
     * pathList is a map, so each key maps to a single path. The overload below adds an ext Bundle.
     */
    void uploadApps(String token, Map<String, String> pathList);

    void uploadApps(String token, Map<String, String> pathList, Bundle ext);

    /**
     * onlyAdd2Cache and permissionListener are passed in by the caller on every call.
     */
    void createShortcut(Context context, String id, String name, String uri, String token, String json, boolean onlyAdd2Cache, IShortcutPermissionListener permissionListener);

    boolean isPlaying();

    void switchTelriBexClassify(Bundle bundle, ICloudSdkListener sdkListener);

    void setPlayerResolution(boolean landscape, int width, int height);

    void requestNotifyScreenshot(Bundle ext, IRequestListener listener);

    void startSdkLinkScreenshot();

    /**
     * Overload that takes the device ids explicitly instead of no list.
     */
    void startSdkLinkScreenshot(List<String> deviceId);

    /**
     * Reports a failure or a new file path for one device, keyed by deviceId.
     */
    void onSdkLinkScreenshotFailed(String deviceId);

    void onSdkLinkScreenshotUpdate(String filePath, String deviceId);

    void refreshSdkLinkScreenshot(Bundle ext, ICloudSdkListener sdkListener);

    void setDeviceList(List<String> devices);

    void uploadSdkLogs(Bundle ext, IRequestListener listener);

    void resumeScreenshot(Bundle ext, List<String> powerOnPhones);

    void stopScreenshot();

    long getCurrentDeviceRegionId();

    boolean cleanCloudSdkCache(String token);

    /**
     * Gives a boolean result directly and also reports through the listener.
     */
    boolean speedShieldCheck(SpeedShieldConfig shieldConfig, IRequestListener listener);

    void groupControl(boolean isGroupControl, Bundle ext, String deviceId);

    void initSdkLineScreenshot(Bundle ext, List<ScreenshotDevice> screenshotDevices);

}
