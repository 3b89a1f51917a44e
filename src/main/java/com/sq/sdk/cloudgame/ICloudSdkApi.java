/*
 * Declares the contract a host app uses to drive the cloud device SDK: lifecycle calls (init,
 * start, startDirect, stop, fini), device list and distribution requests, screenshot setup and
 * polling, file and app uploads, IM login, sharing and cache cleanup. Most operations take a
 * loosely typed Bundle of options rather than typed parameters. Many return void and take an
 * ICloudSdkListener or IRequestListener for the outcome. The SQ_BUNDLE_KEY_* strings at the end
 * spell out key names for those Bundles, so callers and implementations must agree on them
 * exactly.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.sq.sdk.cloudgame.shield.SpeedShieldConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nested enums and key constants sit inside the interface so callers need only this one type;
 * every method here is abstract, with no default bodies.
 */
public interface ICloudSdkApi {

    /**
     * topDomainNames 为顶层域名参数:
     * 格式: 域名,端口
     * 多个域名使用转义的英文分号连接
     *
     * @param topDomainNames
     */
    void updateTopDomainNames(final String topDomainNames, final boolean needRestart);

    /**
     * 作用:
     * 对当前已建立连接的云机根据给定的 图像质量等级 进行调控
     *
     * @param qualityLevel 显示质量等级
     */
    boolean tuneQuality(QualityLevel qualityLevel);

    /**
     * 发送组控事件
     * param: pkgName 需要分组控制的应用包名
     */
    void groupControl(boolean autoGroup, Bundle bundle, String pkgName);


    /**
     * Argument to tuneQuality, declared from AUTO up to HIGH; reordering the constants changes
     * each one's ordinal(), which any code comparing or storing ordinals would see.
     */
    public enum QualityLevel {
        AUTO, //  -- 自动
        SPEED,    //  -- 流畅模式
        NORMAL,    //  -- 高清
        HIGH    //  -- 超清
    }

    /**
     * Three screenshot reporting channels, described by their inline notes; no method in this
     * interface takes this type as a parameter.
     */
    public enum ScreenshotChannel {
        URL,//使用http直接请求URL
        SDK,//使用sdk进行上报
        TEMP;//使用临时地址进行上报
    }

    void root(final int rootMode, final IRequestListener requestListener);

    void reboot(final Bundle bundle);

    //bundle : mounth: 蓝钻开通月份,  user_id
    void requestDeviceList(final Bundle bundle, final ICloudSdkListener listener);


    String getDeviceId();

    /**
     * 云机分发
     * <p>
     * Bundle:  device_num,user_id
     *
     * @return 状态回调 onMessage(200, msg)
     */
    void requestDeviceDistribute(final Bundle bundle, final ICloudSdkListener listener);

    /**
     * params: secretKey,definition,standard_template,screenshot_size_template,quality,compress,
     * isReboot?1:0,os?1:0,recycle,capture_interval
     *
     * @return 状态回调 onMessage(200, msg)
     */
    void initSdkLineScreenshot(final Bundle param);

    /**
     * Same name as the Bundle-only overload above, but it also receives an explicit List of
     * ScreenshotDevice.
     */
    void initSdkLineScreenshot(final Bundle param, final List<ScreenshotDevice> screenshotDevices);

    void setDeviceList(final List<String> userPhoneIdsIncludeSlot);

    void stopScreenShot();

    void notifyScreenshot(final Bundle param, ICloudSdkListener listener);

    /**
     * @param options: secretKey
     * @return 状态回调 onMessage(200, msg)
     */
    void pollingGetScreenshot(final Bundle options, final ICloudSdkListener listener);

    void resumeScreenshot(final Bundle param, final List<String> userPhoneIds);


    void updateTokenAndSecret(final String token, final String secret);

    void launchApp(String pkgName);

    String getVersion();






    /**
     * Like start, stop, startDirect and fini, this answers with a boolean instead of taking a
     * listener.
     */
    boolean init(Context context, SdkConfig sdkConfig);

    boolean start(Context context, StartConfig config);

    boolean stop(Context context);

    /**
     * @param extConfig
     * @param context    Any context(even ApplicationContext) can be used directly,
     *                   because caller of this method is fully aware of the task
     *                   stack(either Activity in foreground or Application in
     *                   background), what the caller reall need is a pure context
     *                   used to call <code>startActivity</code>.
     */
    boolean startDirect(Context context, StartConfig startConfig, Bundle extConfig);

    boolean sensorShaking(int type);

    //UIControler相关-------------------start
    void sendKeyEvent(int keyCode);

    String getFloatMenuConfigInDefault(Context context, String CLOUDPLAYER_MENUDATA_DEFAULT);

    /**
     * The two upload overloads differ only in the extras Bundle; cancelUploadFile below takes the
     * same userPhoneId and filePath pair to name the upload it targets.
     */
    void uploadFileToTelriBex(String userPhoneId, String filePath, FileMimeType mimeType, Bundle extras, IRequestListener requestListener);

    void uploadFileToTelriBex(String userPhoneId, String filePath, FileMimeType mimeType, IRequestListener requestListener);

    void cancelUploadFile(String userPhoneId, String filePath, IRequestListener requestListener);

    Set<String> getUploadingFiles();//String:filePath

    void saveExtMessageToCloud(String msgKey, String msgValue);

    void joinLiveRoom(String xgDeviceId, LiveRoomListener liveRoomListener);

    void startScanQRCode(Activity activity, int requestCode);

    //UIControler相关-------------------end

    // 上传应用相关-------------------start
    /**
     * 通过url上传云机
     * 参数  Map<String, String> 对应 path[ userPhoneId, url]
     */
    void requestUploadApps(String accessToken, Map<String, String> apps);

    /**
     * Overload with an extra Bundle; because the apps map is keyed by userPhoneId with a url
     * value, each device can appear only once per call and a second put for the same id replaces
     * the first url.
     */
    void requestUploadApps(String accessToken, Map<String, String> apps, Bundle bundle);

    /**
     * The login outcome is reported through the IImLoginListener's success or failure callback.
     */
    void loginWithIM(Context activity, String accessToken, String userPhoneId, IImLoginListener listener);

    void updateIMUserInfo(String userId, String image, String lastName, int age, int gender, long blueId);

    void sendMsgToCloud(String message);


    void sendInstallUrlsToCloud(String message);


    boolean speedShieldCheck(SpeedShieldConfig config, IRequestListener listener);


    boolean fini();

    boolean requestTphdApi(CloudTphdRightsApiType api, Bundle bundle, ICloudSdkListener listener);

    //云端共享
    boolean requestShareDeviceApi(CloudShareApiType api, Bundle bundle, ICloudSdkListener listener);

    boolean openSharedDevice(Context context, StartConfig config);

    void requestDeviceRenewal(Bundle option, final ICloudSdkListener listener);

    /**
     * Overloaded below with a userPhoneId parameter; both forms report only a boolean.
     */
    boolean cleanCloudSdkCache();

    boolean cleanCloudSdkCache(String userPhoneId);


    long getCurrentDeviceRegionId();

    /**
     * Takes the join link as a JSON string and answers with a boolean, while joinCloudGame below
     * takes the link together with a Context and StartConfig and returns nothing.
     */
    boolean verifyJoinLinkParams(String jsonString);

    void joinCloudGame(Context context, String joinLink, StartConfig config);


    void switchTelriBexClassify(final Bundle params, final ICloudSdkListener listener);

    boolean requestUploadSdkLogs(final Bundle params, final ICloudSdkListener listener);

    /**
     * Interface fields are implicitly public static final, so these keys are constants even
     * without the final modifier; the values are the literal, case-sensitive Bundle key names.
     */
    public static String SQ_BUNDLE_KEY_SESSION_ID = "sessionId";

    public static String SQ_BUNDLE_KEY_TOKEN = "accessToken";

    public static String SQ_BUNDLE_KEY_USERID = "userId";

    public static String SQ_BUNDLE_KEY_MOBILE = "mobile";

    public static String SQ_BUNDLE_KEY_TABLET = "tablet";

    public static String SQ_BUNDLE_KEY_DEVICE_ID = "deviceId";

    public static String SQ_BUNDLE_KEY_OWNER = "owner";

    public static String SQ_BUNDLE_KEY_AUDIT_STATUS = "audit_status";

    public static String SQ_BUNDLE_KEY_CLASSIFY = "classify";

    public static String SQ_BUNDLE_KEY_SECRET = "secretKey";

    public static String SQ_BUNDLE_KEY_PERMISSIONS = "permissions";

    public static String SQ_BUNDLE_KEY_PKG = "pkgName";

    public static String SQ_BUNDLE_KEY_HEADER = "headers";

    public static String SQ_BUNDLE_KEY_METHOD = "method";

    public static String SQ_BUNDLE_KEY_COMPRESS = "compress";

    public static String SQ_BUNDLE_KEY_TOKEN_ARRAYS = "token_array";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_EXTRA_REPORT_URL = "extraReportUrl";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_URL = "screenshot_callback_url";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_RESOLUTION = "screenshot_resolution";

    public static String SQ_BUNDLE_KEY_USER_PHONE_ID = "userPhoneId";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_QUALITY = "quality";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_INTERVAL = "screenshotInterval";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_CHANNEL = "screenshotChannel";

    public static String SQ_BUNDLE_KEY_SCREENSHOT_COMPRESS_RATIO = "compressRatio";

    public static String SQ_BUNDLE_KEY_QUERY_CLOUD_STORAGE = "queryCloudStorage";

    public static String SQ_BUNDLE_KEY_UPLOAD_FEAT_IS_SHOW_ERROR_DIALOG = "uploadFeatIsShowErrorDialog";

}
