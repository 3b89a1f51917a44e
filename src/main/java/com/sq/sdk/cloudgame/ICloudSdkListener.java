/*
 * Callback a host passes into the SDK. onMessage is its only abstract method, so it can be written
 * as a lambda, while the four default hooks return false unless overridden. Outcomes reach
 * onMessage as an int code plus a JSON string: the RESP_KEY_* constants name that JSON's fields
 * and the ACTION_* constants are values for its action field. For example, LaunchHelper sends
 * {"action":"onChangePhone","position":2} with SUCCESS.
 */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.view.View;

import com.cylara.acsdk.widget.PermissionListener;

public interface ICloudSdkListener {
    /**
     * Each default returns false, so an implementer that overrides only onMessage declines these
     * payment, menu and permission events.
     */
    default boolean onPayment(Context context, String paymentInfo) {
        return false;
    }

    default boolean onMenuClick(Context context, View view) {
        return false;
    }

    default boolean onMemberCtrlPermissions(String authorizeType) {
        return false;
    }

    default boolean onCloudAppApplyPermissions(PermissionListener permissionListener, String... permissions) {
        return false;
    }

    /**
     * 是否拦截处理此事件.
     *
     * @param action code
     * @param data   message
     */
    boolean onMessage(int action, String data);

    /**
     * Interface constants are implicitly public static final; these RESP_KEY_* strings are JSON
     * field names, e.g. RESP_KEY_STATUS and RESP_KEY_MESSAGE carry FAILED and a text when
     * LaunchHelper refuses a second start.
     */
    static final String RESP_KEY_ACTION = "action";

    static final String RESP_KEY_IS_SUCCESS = "isSuccess";

    static final String RESP_KEY_MESSAGE = "message";

    static final String RESP_KEY_BUNDLE = "bundle";

    static final String RESP_KEY_DATA = "data";

    static final String RESP_KEY_ERR_MSG = "errMsg";

    static final String RESP_KEY_FILE_PATH = "filePath";

    static final String RESP_KEY_FILE_MIME_TYPE = "fileMimeType";

    static final String RESP_KEY_PROGRESS = "progress";

    static final String RESP_KEY_STATUS = "status";


    static final String RESP_KEY_USER_PHONE_ID = "userPhoneId";

    static final String RESP_KEY_PKG = "pkgName";

    static final String RESP_KEY_TYPE = "type";

    /***
     * 类型 {@link FileType }
     */
    static final String RESP_KEY_UPLOAD_MODEL = "uploadModel";


    /**
     * In LaunchHelper these ACTION_* values go in the RESP_KEY_ACTION field, while onMessage's int
     * argument carries SUCCESS or FAILED.
     */
    public static final String ACTION_SDK_INIT = "init";
    public static final String ACTION_IMAGE_UPLOAD = "onImageUploading";

    public static final String ACTION_FILES_UPLOAD = "onFilesUploading";

    public static final String ACTION_UPLOAD_LOCAL_APP = "onUploadLocalApps";

    public static final String ACTION_APPLICATION_UPLOAD = "onAppUploading";

    public static final String ACTION_APPLICATION_INSTALL = "onAppInstall";

    public static final String ACTION_APPLICATION_UNINSTALL = "onAppUnInstall";

    public static final String ACTION_STREAMING_DATA = "onStreamingData";

    public static final String ACTION_ORIENTATION_CHANGE = "onOrientationChange";

    public static final String ACTION_PROFILE_CHANGED_RESULT = "onProfileChangedResult";

    public static final String ACTION_USER_IDLE = "onUserIdle";

    public static final String ACTION_IM_MESSAGE = "onImMessage";

    public static final String ACTION_EXTRA = "onExtra";

    public static final String ACTION_USER_EXIT = "onUserExit";

    public static final String ACTION_LAUNCH_SUCCESS = "onLaunchSuccess";

    public static final String ACTION_FAILURE_CONNECT = "onFailureConnect";

    public static final String ACTION_CLOUD2APP_MESSAGE = "onCloud2AppMessage";

    public static final String ACTION_USER_PERMISSION = "onUserPermission";

    public static final String ACTION_SCREENSHOT_UPDATE = "onScreenshotUpdate";

    public static final String ACTION_UPDATE_TOKEN_AND_RESTART_PHONE = "onUpdateTokenAndRestart";

    /**
     * 蓝钻切换
     */
    public static final String ACTION_CHANGE_PHONE = "onChangePhone";
    /**
     * 终端状态的不可用(用户手段退出或被踢出).
     */
    public static final String ACTION_TERMINAL = "onTerminal";

    /**
     * 顶层域名不可用
     */
    public static final String ACTION_DOMAIN_NAME_UNAVAILABLE = "onTopDomainNameUnavailable";

    public static final String ACTION_USER_PAYMENT = "onPayment";

    public static final String ACTION_TPHD_READY = "onTphdReady";

    /**
     * HTTP-style codes passed as onMessage's int: 200 for success, 400 for failure.
     */
    public static final int SUCCESS = 200;
    public static final int FAILED = 400;
}
