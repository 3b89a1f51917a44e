/*
 * Carries the settings a start request needs in one object: key, token, package names, device and
 * region selection, display and UI options, listeners and extra parameters. Callers fill a nested
 * Builder through chained setters, each of which stores one value and returns the same builder,
 * and then call create(). create() builds the config through the private constructor, copies every
 * builder field across, stamps traceTime with the current clock and clamps
 * floatNavigatorBarKeepTime. The resulting values are readable both as public fields and through
 * getters, and a few setters let the key, token and switchTelriBex change afterwards. clean()
 * later drops the references to the device list, loading UI, lifecycle listener and float UI
 * config.
 */
package com.sq.sdk.cloudgame;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.sq.sdk.cloudgame.widget.ILifecycleListener;

import java.util.List;
import java.util.Map;

/**
 * Instances come only from Builder.create(), because the constructor is private. Every field is
 * also public, so code holding a config can overwrite any value directly, and doing so skips the
 * clamp create() applies to floatNavigatorBarKeepTime.
 */
public final class StartConfig {
    public String pkgName;
    public String uKey;
    public String uToken;
    /**
     * No setter fills this field. create() writes System.currentTimeMillis() here, so it records
     * the moment the builder produced this config, in milliseconds since the epoch.
     */
    public long traceTime;
    public String userId;

    public String userPhoneId;
    public boolean isQueue;
    public long cloudRegionId;
    public String domainName;
    public int devicePosition;
    public int deviceSize;
    /**
     * This is the same List object the builder got through setDeviceNameList, since create()
     * assigns the reference without copying it. Later changes to that list therefore show up here,
     * and clean() sets this field to null.
     */
    public List<String> deviceNameList;
    public int orientation;
    public int keepingTime;
    public ICloudSdkListener listener;
    /**
     * clean() sets this to null, so getFloatUIConfig returns null afterwards.
     */
    public FloatUIConfig floatUIConfig;
    public boolean doubleClickOpenFloatMenu;
    public String screenShotUrl;
    public int[] screenShotWH;
    public boolean isJoinUseLivePlayUI;
    public boolean isUseStreamAcsPayerUI;
    /**
     * The default of 3 * 60 = 180 never survives create(), which overwrites it with the builder's
     * mIdleTime. That value also defaults to 180 unless setIdleTime changed it, and the same holds
     * for mIdleBackgroundTime on the next line.
     */
    public int mIdleTime = 3 * 60;
    public int mIdleBackgroundTime = 3 * 60;
    public boolean switchTelriBex;
    /**
     * clean() nulls this field only after first clearing its startLoadingView.
     */
    public LoadingUIConfig loadingUIConfig;
    /**
     * create() replaces this default of 60 with the builder's screenshotInterval, which is also 60
     * until setScreenshotInterval changes it.
     */
    public int screenshotInterval = 60;
    public boolean enableUploadAppTest = false;
    public boolean openSysBarDefault = false;
    public String sharedToken;
    public String originalToken;
    public int uploadAppBandwidth;
    public boolean spiltMultiTaskWindow;
    /**
     * Both bitmaps are the caller's own objects, passed through the builder by reference.
     */
    public Bitmap phoneTaskWinIcon;
    public Bitmap phoneTaskWinDefaultScreenshot;
    public boolean disableTphdAuthCtrlInSdk;
    public boolean enableFloatButtonRTTMs;
    public boolean isEnableAuoRefreshToken;
    public String gameConfig;
    /**
     * This holds the caller's map reference, not a copy, so entries added to that map later appear
     * here too.
     */
    public Map<String, String> osAppConfigs;
    public FrameAspectType frameAspectType;
    /**
     * The builder defaults this to "p2p" and create() always copies the builder's value, so it is
     * null only when setTransportMode was given null.
     */
    public String transportMode;
    public int protocol;

    /**
     * clean() sets this to null.
     */
    public ILifecycleListener lifecycleListener;
    public DialogUIConfig dialogUIConfig;
    public String phonePermissions;
    public boolean isOpenSysBarByStretchScreen;
    /**
     * This is the Bundle handed to setExpendParams, shared by reference with whoever built it.
     */
    public Bundle expendParams;
    public boolean disableBackKey;//禁用返回键的功能
    public String secPkgName;//apk的外部包名，需啊哟软件的包名与客户的一致
    public int bindStatus;
    public String instanceId;
    public String deviceId;
    public SPlatform.PlatformType platform;
    /**
     * The Java default of false here never reaches callers through create(), which copies the
     * builder's value; the builder defaults this flag to true. The same applies to
     * enablePlayerInnerProgressBar on the next line.
     */
    public boolean enableModeInteractive; // 是否启用交互模式
    public boolean enablePlayerInnerProgressBar; // 是否启用播放器默认的播加载状态进度条条
    public boolean enableFloatNavigatorBar = false; //是否启用浮球切换
    public long floatNavigatorBarKeepTime = 10; // 浮球切换键保持时间
    public boolean isGroupControl;
    public boolean isShorcutLaunch;

    /**
     * This is a public constant for callers; nothing in this class reads it.
     */
    public static final int PERMISSION_REQUEST_CODE = 65297;


    /**
     * The parameter order is key, token, package, whereas Builder(String token, String key) takes
     * the token first, so create() has to pass uKey before uToken. create() fills in every other
     * field after this returns.
     */
    private StartConfig(String key, String token, String pkg) {
        this.uKey = key;
        this.uToken = token;
        this.pkgName = pkg;

    }
    /**
     * This clears only the device list, the loading UI config, the lifecycle listener and the
     * float UI config. Other references, such as listener, the two bitmaps and expendParams, stay
     * in place, and the getters for the cleared fields return null afterwards.
     */
    public void clean() {
        this.deviceNameList = null;
        // The null check covers a builder that never got a LoadingUIConfig. startLoadingView is
        // cleared on the shared object itself, so the change reaches the builder and anything else
        // holding that same LoadingUIConfig; nulling the field alone would only detach it from
        // this config.
        if (loadingUIConfig != null) {
            loadingUIConfig.startLoadingView = null;
            loadingUIConfig = null;
    }
        lifecycleListener = null;
        floatUIConfig = null;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public long getCloudRegionId() {
        return cloudRegionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getDeviceNameList() {
        return deviceNameList;
    }

    public int getDevicePosition() {
        return devicePosition;
    }

    public int getDeviceSize() {
        return deviceSize;
    }

    public DialogUIConfig getDialogUIConfig() {
        return dialogUIConfig;
    }

    public String getDomainName() {
        return domainName;
    }

    public Bundle getExpendParams() {
        return expendParams;
    }

    public long getFloatNavigatorBarKeepTime() {
        return floatNavigatorBarKeepTime;
    }

    public FloatUIConfig getFloatUIConfig() {
        return floatUIConfig;
    }

    public FrameAspectType getFrameAspectType() {
        return frameAspectType;
    }

    public String getGameConfig() {
        return gameConfig;
    }

    public int getIdleBackgroundTime() {
        return mIdleBackgroundTime;
    }

    public int getIdleTime() {
        return mIdleTime;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getKeepingTime() {
        return keepingTime;
    }

    public ILifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    public ICloudSdkListener getListener() {
        return listener;
    }

    public LoadingUIConfig getLoadingUIConfig() {
        return loadingUIConfig;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getOriginalToken() {
        return originalToken;
    }

    public Map<String, String> getOsAppConfigs() {
        return osAppConfigs;
    }

    public String getPhonePermissions() {
        return phonePermissions;
    }

    public Bitmap getPhoneTaskWinDefaultScreenshot() {
        return phoneTaskWinDefaultScreenshot;
    }

    public Bitmap getPhoneTaskWinIcon() {
        return phoneTaskWinIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public SPlatform.PlatformType getPlatform() {
        return platform;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getScreenShotUrl() {
        return screenShotUrl;
    }

    /**
     * This returns the builder's array itself, so writing into the returned array changes this
     * config.
     */
    public int[] getScreenShotWH() {
        return screenShotWH;
    }

    public int getScreenshotInterval() {
        return screenshotInterval;
    }

    public String getSecPkgName() {
        return secPkgName;
    }

    public String getSharedToken() {
        return sharedToken;
    }

    public boolean getSpiltMultiTaskWindow() {
        return spiltMultiTaskWindow;
    }

    public String getTransportMode() {
        return transportMode;

    }

    public int getUploadAppBandwidth() {
        return uploadAppBandwidth;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPhoneId() {
        return userPhoneId;
    }

    public String getuKey() {
        return uKey;
    }

    public String getuToken() {
        return uToken;
    }

    public boolean isDisableBackKey() {

        return disableBackKey;
    }

    public boolean isDisableTphdAuthCtrlInSdk() {
        return disableTphdAuthCtrlInSdk;
    }

    public boolean isDoubleClickOpenFloatMenu() {
        return doubleClickOpenFloatMenu;
    }

    public boolean isEnableAuoRefreshToken() {
        return isEnableAuoRefreshToken;
    }

    public boolean isEnableFloatButtonRTTMs() {
        return enableFloatButtonRTTMs;
    }

    public boolean isEnableFloatNavigatorBar() {
        return enableFloatNavigatorBar;
    }

    public boolean isEnableModeInteractive() {
        return enableModeInteractive;
    }

    public boolean isEnablePlayerInnerProgressBar() {
        return enablePlayerInnerProgressBar;
    }

    public boolean isEnableUploadAppTest() {
        return enableUploadAppTest;
    }

    public boolean isGroupControl() {
        return isGroupControl;
    }

    public boolean isJoinUseLivePlayUI() {
        return this.isJoinUseLivePlayUI;
    }

    public boolean isOpenSysBarByStretchScreen() {
        return isOpenSysBarByStretchScreen;
    }

    /**
     * This reads openSysBarDefault, which create() fills from Builder.enableSysBarDefault, the
     * field set by enableOpenSysBarDefault; the three names differ but refer to one value.
     */
    public boolean isOpenSysBarInDefault() {
        return openSysBarDefault;
    }

    public boolean isQueue() {
        return isQueue;
    }

    public boolean isShorcutLaunch() {
        return isShorcutLaunch;
    }

    public boolean isSwitchTelriBex() {
        return switchTelriBex;
    }

    public boolean isUseStreamAcsPayerUI() {
        return this.isUseStreamAcsPayerUI;
    }

    public void setSwitchTelriBex(boolean switchTelriBex) {
        this.switchTelriBex = switchTelriBex;
    }

    /**
     * This changes only this config. The builder keeps its own uKey, so another create() on the
     * same builder brings back the old key; setuToken below behaves the same way.
     */
    public void setuKey(String uKey) {
        this.uKey = uKey;
    }

    public void setuToken(String uToken) {
        this.uToken = uToken;
    }

    /**
     * Every setter stores its argument unchanged and returns this, so calls chain, and no setter
     * validates anything. Null or out-of-range values therefore reach the config as given, except
     * floatNavigatorBarKeepTime, which create() clamps. A builder can call create() repeatedly,
     * and each call yields a new StartConfig that shares the same reference-typed values.
     */
    public static final class Builder {
        public String uToken;
        public String uKey;
        /**
         * This field is named uid here; setUserId writes it and create() copies it to
         * StartConfig.userId.
         */
        public String uid;
        public String userPhoneId;
        public String pkgName;
        public boolean isQueue = false;
        public long cloudRegionId;
        public String domainName;
        public int orientation;
        public int keepingTime;
        /**
         * setDeviceNameList writes this field and create() copies it to
         * StartConfig.deviceNameList.
         */
        public List<String> deviceName;
        public int deviceSize;
        public int devicePosition;
        public ICloudSdkListener listener;
        public FloatUIConfig floatUIConfig;
        public boolean doubleClickOpenFloatMenu;
        public String screenShotUrl;
        public int[] screenShotWH;
        public boolean joinUseLivePlayUI;
        public int mIdleTime = 3 * 60;
        public int mIdleBackgroundTime = 3 * 60;
        public boolean switchTelriBex;
        public LoadingUIConfig loadingUIConfig;
        public int screenshotInterval = 60;
        public boolean enableUploadAppTest = false;
        /**
         * enableOpenSysBarDefault writes this field and create() copies it into
         * StartConfig.openSysBarDefault.
         */
        public boolean enableSysBarDefault = false;
        public boolean disableTphdAuthCtrlInSdk;
        public String sharedToken;

        public int uploadAppBandwidth;
        public boolean spiltMultiTaskWindow;
        public Bitmap phoneTaskWinIcon;
        public Bitmap phoneTaskWinDefaultScreenshot;
        public boolean enableFloatButtonRTTMs;
        public boolean isEnableAuoRefreshToken;
        public int protocol;
        public String gameConfig;
        public Map<String, String> osAppConfigs;
        public FrameAspectType frameAspectType;
        /**
         * This default reaches the config unless setTransportMode replaces it.
         */
        public String transportMode = "p2p";
        public String originalToken;
        public ILifecycleListener lifecycleListener;
        public DialogUIConfig dialogUIConfig;
        public String phonePermissions;
        public boolean isOpenSysBarByStretchScreen;
        public Bundle expendParams;
        public boolean disableBackKey;
        public String secPkgName;
        public int bindStatus;
        public String instanceId;
        public String deviceId;
        public SPlatform.PlatformType platform;
        /**
         * These two flags default to true here, which differs from the false defaults of the
         * matching StartConfig fields; create() copies these values, so true is what a fresh
         * config reports.
         */
        public boolean enableModeInteractive = true;
        public boolean enablePlayerInnerProgressBar = true;
        public boolean enableFloatNavigatorBar = false;
        /**
         * The default of 10 lies inside the 5..60 range, so create() passes it through unchanged.
         */
        public long floatNavigatorBarKeepTime = 10;
        public boolean isGroupControl;
        public boolean isShorcutLaunch;

        /**
         * This chains through the two shorter constructors. It ends with empty token and key and
         * the package "qcom.android", which setToken, setKey and setPkgName can replace.
         */
        public Builder() {
            this("", "");
        }
        /**
         * The arguments are token then key, and the package falls back to "qcom.android".
         */
        public Builder(String token, String key) {
            this(token, key, "qcom.android");
        }
        /**
         * This constructor is the one the other two end in, so it is the only place all three
         * starting values are assigned.
         */
        public Builder(String token, String key, String pkg) {
            this.uToken = token;
            this.uKey = key;
            this.pkgName = pkg;
        }
        public Builder setToken(String token) {
            this.uToken = token;
            return this;
        }

        public Builder setKey(String key) {
            this.uKey = key;
            return this;
        }

        public Builder setPkgName(String pkg) {
            this.pkgName = pkg;
            return this;
        }

        public Builder setSecPkgName(String pkg) {
            this.secPkgName = pkg;
            return this;
        }

        public Builder setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
            return this;
        }
        public Builder setInstanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }
        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
        /**
         * 设置预定云机指定区域ID
         */
        public Builder setRegionId(long regionId) {
            // The value is stored as cloudRegionId, the name used by create() and
            // getCloudRegionId.
            this.cloudRegionId = regionId;
            return this;
        }

        public Builder setDomainName(String domainName) {
            this.domainName = domainName;
            return this;
        }
        public Builder setPlatform(SPlatform.PlatformType platformType) {
            this.platform = platformType;
            return this;
        }
        public Builder disableTphdAuthCtrlInSdk(boolean disable) {
            this.disableTphdAuthCtrlInSdk = disable;
            return this;
        }

        public Builder setUserId(String userId) {
            // The value is stored in uid, which create() later moves into StartConfig.userId.
            this.uid = userId;
            return this;
        }
        public Builder setUserPhoneId(String userPhoneId) {
            this.userPhoneId = userPhoneId;
            return this;
        }

        /**
         * 设置自定义浮球配置
         */
        public Builder customizeFloatUiConfig(FloatUIConfig floatUIConfig) {
            this.floatUIConfig = floatUIConfig;
            return this;
        }

        /**
         * 禁用返回键功能
         */
        public Builder disableBackKey(boolean isEnable){
            // Passing true stores true in disableBackKey, the flag isDisableBackKey reports; the
            // parameter name isEnable does not invert the value.
            this.disableBackKey = isEnable;
            return this;
        }

        /**
         * 拉起双击浮球有效点
         * @param value 是否允许拉起
         */
        public Builder setDoubleClickOpenFloatMenu(boolean value) {
            this.doubleClickOpenFloatMenu = value;
            return this;
        }

        /**
         * 设置是否排队
         */
        public Builder setQueue(boolean enable) {
            this.isQueue = enable;
            return this;
        }
        public Builder setOrientation(int value) {
            this.orientation = value;
            return this;
        }
        public Builder setKeepingTime(int keepingTime) {
            this.keepingTime = keepingTime;
            return this;
        }
        public Builder setDeviceNameList(List<String> deviceNameList) {
            // The list goes into the builder's deviceName field by reference, and create() then
            // hands the same list to the config.
            this.deviceName = deviceNameList;
            return this;
        }

        public Builder setDeviceTotal(int deviceTotal) {
            // The total is stored as deviceSize, which getDeviceSize returns after create().
            this.deviceSize = deviceTotal;
            return this;
        }

        public Builder setPosition(int position) {
            // The position is stored as devicePosition.
            this.devicePosition = position;
            return this;
        }

        public Builder setListener(ICloudSdkListener listener) {
            this.listener = listener;
            return this;
        }
        public Builder setScreenshotUrl(String screenshotUrl) {
            this.screenShotUrl = screenshotUrl;
            return this;
        }
        public Builder setScreenShotWH(int[] screenShotWH) {
            // The array is stored without a copy, so the caller, the builder and every config
            // created from it share one int[].
            this.screenShotWH = screenShotWH;
            return this;
        }

        /**
         * 设置是否加入到客户的播放ui实现。 默认不开。
         */
        public Builder setJoinLivePlayerUI(boolean joinUseLivePlayUI) {
            // create() copies this into StartConfig.isJoinUseLivePlayUI.
            this.joinUseLivePlayUI = joinUseLivePlayUI;
            return this;
        }
        public Builder setIdleTime(int idleTime){
            // This replaces the default of 180; no range is checked, so zero or negative values
            // pass through as given.
            this.mIdleTime = idleTime;
            return this;
        }
        public Builder setIdleBackgroundTime(int idleTime){
            this.mIdleBackgroundTime = idleTime;
            return this;
        }

        public Builder switchTelriBex(boolean isSwitch) {
            this.switchTelriBex = isSwitch;
            return this;
        }

        public Builder setLoadingUIConfig(LoadingUIConfig loadingUIConfig) {
            this.loadingUIConfig = loadingUIConfig;
            return this;
        }

        /**
         * 设置截屏的间隔时间
         */
        public Builder setScreenshotInterval(int screenshotInterval) {
            this.screenshotInterval = screenshotInterval;
            return this;
        }

        public Builder enableUploadAppLocalTest(boolean enableUploadAppTest) {
            this.enableUploadAppTest = enableUploadAppTest;
            return this;
        }

        public Builder enableOpenSysBarDefault(boolean enable)
        {
            // create() copies this flag to openSysBarDefault, which isOpenSysBarInDefault reports.
            this.enableSysBarDefault = enable;
            return this;
        }


        /**
         * 共享码
         */
        public Builder setSharedToken(String sharedToken) {
            this.sharedToken = sharedToken;
            return this;
        }


        public Builder setUploadAppBandwidth(int uploadAppBandwidth)
        {
            this.uploadAppBandwidth = uploadAppBandwidth;
            return this;
        }

        public Builder enableSpiltMultiTaskWindow(boolean enable)
        {
            this.spiltMultiTaskWindow = enable;
            return this;
        }

        public Builder setPhoneTaskWinIcon(Bitmap icon)
        {
            this.phoneTaskWinIcon = icon;
            return this;
        }
        public Builder setTaskWinScreenshotDefault(Bitmap defaultScreenshot)
        {
            this.phoneTaskWinDefaultScreenshot = defaultScreenshot;
            return this;
        }

        public Builder enableFloatButtonRTTMs(boolean enableFloatButtonRTTMs){
            this.enableFloatButtonRTTMs = enableFloatButtonRTTMs;
            return this;
        }

        /**
         * 开启内部会自动更新token
         */
        public Builder setEnableAuoRefreshToken(boolean enable){
            this.isEnableAuoRefreshToken = enable;
            return this;
        }


        /**
         * 游戏配置
         */
        public Builder setGameConfig(String gameConfig)
        {
            this.gameConfig = gameConfig;
            return this;
        }

        /**
         * app配置
         */
        public Builder setOsAppConfigs(Map<String, String> osAppConfigs)
        {
            this.osAppConfigs = osAppConfigs;
            return this;
        }

        public Builder setFrameAspectType(FrameAspectType frameAspectType) {
            this.frameAspectType = frameAspectType;
            return this;
        }

        public Builder setTransportMode(String transportMode) {
            // Passing null here replaces the "p2p" default with null in every config this builder
            // creates afterwards.
            this.transportMode = transportMode;
            return this;
        }
        public Builder setOriginalToken(String originalToken) {
            this.originalToken = originalToken;
            return this;
        }
        /**
         * 设置连接的协议
         */
        public Builder setProtocol(int protocol){
            this.protocol = protocol;
            return this;
        }
        public Builder setLifecycleListener(ILifecycleListener mLifecycle) {
            this.lifecycleListener = mLifecycle;
            return this;
        }


        /**
         * 设置手机权限
         */
        public Builder setPhonePermissions(String phonePermissions)
        {
            this.phonePermissions = phonePermissions;
            return this;
        }

        /**
         * 自定义拉流播放的对话框UI配置
         */
        public Builder setDialogUIConfig(DialogUIConfig dialogUIConfig) {
            this.dialogUIConfig = dialogUIConfig;
            return this;
        }

        /**
         * 横屏支持拉伸屏幕时，是否打开系统状态栏
         */
        public Builder setOpenSysBarByStretchScreen(boolean isOpenSysBarByStretchScreen) {
            this.isOpenSysBarByStretchScreen = isOpenSysBarByStretchScreen;
            return this;
        }
        public Builder setExpendParams(Bundle expendParams){
            // The Bundle is kept by reference, so later puts into it are visible from each config
            // created with it.
            this.expendParams = expendParams;
            return this;
        }

        public Builder setEnableModeInteractive(boolean enableModeInteractive){
            this.enableModeInteractive = enableModeInteractive;
            return this;
        }
        public Builder setEnablePlayerInnerProgressBar(boolean enablePlayerInnerProgressBar){
            this.enablePlayerInnerProgressBar = enablePlayerInnerProgressBar;
            return this;
        }
        public Builder setEnableFloatNavigatorBar(boolean enable){
            this.enableFloatNavigatorBar = enable;
            return this;
        }
        public Builder setFloatNavigatorBarKeepTime(long timeS){
            // The value is not checked here. create() clamps it, so storing 3 leaves 3 in the
            // builder but 5 in the config.
            this.floatNavigatorBarKeepTime = timeS;
            return this;
        }
        public Builder setGroupControl(boolean isGroupControl){
            this.isGroupControl = isGroupControl;
            return this;
        }
        public Builder setShorcutLaunch(boolean isShorcutLaunch){
            this.isShorcutLaunch = isShorcutLaunch;
            return this;
        }

        /**
         * This builds a new StartConfig on each call: the constructor takes key, token and
         * package, and then each remaining builder field is assigned one by one. A field added to
         * both classes needs its own line here, or the config keeps its own default. Reference
         * values such as lists, maps, bitmaps, bundles, listeners and UI configs are shared, not
         * duplicated.
         */
        public StartConfig create() {
            final StartConfig config = new StartConfig(uKey, uToken, pkgName);
            config.userPhoneId = userPhoneId;
            config.userId = uid;
            config.orientation = orientation;
            config.keepingTime = keepingTime;
            config.isQueue = isQueue;
            config.listener = listener;
            config.deviceNameList = deviceName;
            config.deviceSize = deviceSize;
            config.devicePosition = devicePosition;
            config.floatUIConfig = floatUIConfig;
            config.doubleClickOpenFloatMenu = doubleClickOpenFloatMenu;
            config.screenShotUrl = screenShotUrl;
            // The builder's joinUseLivePlayUI lands in a field named isJoinUseLivePlayUI.
            config.isJoinUseLivePlayUI = this.joinUseLivePlayUI;
            config.mIdleTime = this.mIdleTime;
            config.mIdleBackgroundTime = this.mIdleBackgroundTime;
            config.switchTelriBex = switchTelriBex;
            config.loadingUIConfig = loadingUIConfig;
            config.screenshotInterval = screenshotInterval;
            config.enableUploadAppTest = enableUploadAppTest;
            // The builder's enableSysBarDefault lands in openSysBarDefault.
            config.openSysBarDefault = enableSysBarDefault;
            config.sharedToken = sharedToken;
            config.spiltMultiTaskWindow = spiltMultiTaskWindow;
            config.phoneTaskWinDefaultScreenshot = phoneTaskWinDefaultScreenshot;
            config.phoneTaskWinIcon = phoneTaskWinIcon;
            config.enableFloatButtonRTTMs = enableFloatButtonRTTMs;
            config.disableTphdAuthCtrlInSdk = disableTphdAuthCtrlInSdk;
            config.uploadAppBandwidth = uploadAppBandwidth;
            config.isEnableAuoRefreshToken = isEnableAuoRefreshToken;
            config.screenShotWH = screenShotWH;
            config.gameConfig = gameConfig;
            config.osAppConfigs = osAppConfigs;
            config.frameAspectType = frameAspectType;
            // This is stamped at create time, so two configs from the same builder differ here
            // even when every other value matches.
            config.traceTime = System.currentTimeMillis();
            config.transportMode = transportMode;

            config.originalToken = originalToken;
            config.protocol = protocol;
            config.lifecycleListener = lifecycleListener;
            config.dialogUIConfig = dialogUIConfig;
            config.phonePermissions = phonePermissions;
            config.isOpenSysBarByStretchScreen = isOpenSysBarByStretchScreen;
            config.expendParams = expendParams;
            config.disableBackKey = disableBackKey;
            config.secPkgName = secPkgName;
            config.bindStatus = bindStatus;
            config.instanceId = instanceId;
            config.deviceId = deviceId;
            config.cloudRegionId = cloudRegionId;
            config.domainName = domainName;
            config.platform = platform;
            config.enableModeInteractive = enableModeInteractive;
            config.enablePlayerInnerProgressBar = enablePlayerInnerProgressBar;
            config.enableFloatNavigatorBar = enableFloatNavigatorBar;
            // keep time is clamped to 5..60 seconds
            config.floatNavigatorBarKeepTime = Math.max(5, Math.min(60, floatNavigatorBarKeepTime));
            config.isShorcutLaunch = isShorcutLaunch;
            config.isGroupControl = isGroupControl;
            return config;
        }
    }

}
