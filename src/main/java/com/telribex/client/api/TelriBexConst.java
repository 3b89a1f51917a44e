/*
 * Collects shared constants for the cloud client: a broadcast action name, message codes, HTTP
 * timeouts and charset, string keys for request, launch, config and screenshot fields, stream
 * profile numbers and numeric return codes. Every member is a public static final field set from a
 * literal or constant expression, so the class holds no state and needs no call order. Java copies
 * such compile-time constants into each class that reads them, so a changed value only reaches
 * code that is recompiled.
 */
package com.telribex.client.api;

public final class TelriBexConst {


    /**
     * Android matches intent actions by exact string comparison, so this value must be used
     * character for character.
     */
    public static final String CLOUD_PHONE_BROADCAST_ACTION_QUEUE = "com.ixdevia.queue.action";

    public static final String MODE_CLOUD_APP                   = "cloudapp";
    /**
     * These keys mix styles, snake_case for keeping_time and camelCase for adjustKeepingTime, so
     * reuse the constants rather than retyping the strings.
     */
    public static final String CLOUD_PHONE_MSG_KEEPING_TIME           = "keeping_time";
    public static final String CLOUD_PHONE_MSG_ADJUST_KEEPING_TIME    = "adjustKeepingTime";
    public static final String CLOUD_PHONE_MSG_ACTION                 = "action";

/// device type
    public static final String ANDROID_OS                       = "Android";
    /**
     * HARMONY_OS is lowercase while ANDROID_OS is capitalized; String.equals is case-sensitive, so
     * comparisons need the exact casing or equalsIgnoreCase.
     */
    public static final String HARMONY_OS                       = "harmony";

    //// message values
    public static final int CLOUD_PHONE_MSG_DISMISS_LOADING                = 5008;
    /**
     * Message codes run consecutively from 5008 to 5014.
     */
    public static final int CLOUD_PHONE_MSG_HIDE_EXPIRED_TIMER             = 5009;
    public static final int CLOUD_PHONE_MSG_GET_GAME_EXPIRED_TIME          = 5010;
    public static final int CLOUD_PHONE_MSG_DISMISS_AUTH_DLG               = 5011;
    public static final int CLOUD_PHONE_MSG_TIMER_TICK                     = 5012;
    public static final int CLOUD_PHONE_MSG_SHOW_FLOAT_MENU                = 5013;
    public static final int CLOUD_PHONE_MSG_START_RECONNECT                = 5014;


    //// HTTP params
    public static final int REQUEST_TIMEOUT                     = 20000;
    /**
     * REQUEST_TIMEOUT is four times this value (20000 / 5000).
     */
    public static final int REQUEST_I18N_TIMEOUT                = 5000;
    /**
     * Charset name in the form Charset.forName and String.getBytes(String) accept; the
     * String-named overloads declare UnsupportedEncodingException, unlike the Charset ones.
     */
    public static final String UTF_8                            = "UTF-8";

    //// TelriBex server
    public static final String CLOUD_PHONE_REQUEST_KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * Request keys mix casings: ACCESS_TOKEN is uppercase with an underscore while pkg, uid and
     * url are lowercase, and each is matched exactly as written.
     */
    public static final String CLOUD_PHONE_REQUEST_KEY_PKG = "pkg";
    public static final String CLOUD_PHONE_REQUEST_KEY_UID = "uid";
    public static final String CLOUD_PHONE_REQUEST_KEY_URL = "url";
    /**
     * Several launch keys differ from their constant names, for example PORT is "aport", TYPE is
     * "atype", AFK_TIME is "hangUpTime" and RTSA_PARAMS is "streamParamStr", so search by the
     * string value when tracing a field.
     */
    public static final String CLOUD_PHONE_LAUNCH_KEY_PKG_NAME = "pkgName";
    public static final String CLOUD_PHONE_LAUNCH_KEY_VENC_TYPE = "vencType";
    public static final String CLOUD_PHONE_LAUNCH_KEY_BUILD_DEVICE = "buildDevice";
    public static final String CLOUD_PHONE_LAUNCH_KEY_DATA = "data";
    public static final String CLOUD_PHONE_LAUNCH_KEY_PORT = "aport";
    public static final String CLOUD_PHONE_LAUNCH_KEY_TOKEN = "token";
    /**
     * This is "accessToken", distinct from the request key "ACCESS_TOKEN" above, so the two
     * constants are not interchangeable.
     */
    public static final String CLOUD_PHONE_LAUNCH_KEY_ACCESS_TOKEN = "accessToken";
    public static final String CLOUD_PHONE_LAUNCH_KEY_CODE = "code";
    public static final String CLOUD_PHONE_LAUNCH_KEY_ADDRESS = "address";
    public static final String CLOUD_PHONE_LAUNCH_KEY_MESSAGE = "message";
    public static final String CLOUD_PHONE_LAUNCH_KEY_IDLE_TIME = "idleTime";
    public static final String CLOUD_PHONE_LAUNCH_KEY_WORK_MODE = "workmode";
    public static final String CLOUD_PHONE_LAUNCH_KEY_AFK_TIME = "hangUpTime";
    public static final String CLOUD_PHONE_LAUNCH_KEY_PKGS = "pkgs";
    public static final String CLOUD_PHONE_LAUNCH_KEY_TYPE = "atype";
    public static final String CLOUD_PHONE_LAUNCH_KEY_ORIENTATION =  "orientation";
    public static final String CLOUD_PHONE_LAUNCH_KEY_INTERNAL =  "internal";
    public static final String CLOUD_PHONE_LAUNCH_KEY_EXTERNAL =  "external";
    public static final String CLOUD_PHONE_LAUNCH_KEY_POSITION =  "position";
    public static final String CLOUD_PHONE_LAUNCH_KEY_FAST_LAUNCH =  "fastLaunch";
    public static final String CLOUD_PHONE_LAUNCH_KEY_SECRET_KEY =  "secretKey";
    public static final String CLOUD_PHONE_LAUNCH_KEY_USER_PRIORITY =  "userPriority";
    public static final String CLOUD_PHONE_LAUNCH_KEY_USER_ID =  "userId";
    public static final String CLOUD_PHONE_LAUNCH_KEY_ROOM_SESSION =  "roomSession";
    public static final String CLOUD_PHONE_LAUNCH_KEY_ROLE =  "role";
    public static final String CLOUD_PHONE_LAUNCH_KEY_MASTER =  "master";
    public static final String CLOUD_PHONE_LAUNCH_KEY_SLAVE =  "slave";
    public static final String CLOUD_PHONE_LAUNCH_KEY_ROOM_PLAYER_SESSION =  "roomPlayerSession";
    /**
     * The app_* keys through CONFIG_KEY_SCHEME use snake_case with an app_ prefix, unlike the
     * camelCase launch keys around them.
     */
    public static final String CLOUD_PHONE_LAUNCH_KEY_APP_EXTRAS = "app_extras";
    public static final String CLOUD_PHONE_CONFIG_KEY_CLASS_NAME = "app_clazz";
    public static final String CLOUD_PHONE_CONFIG_KEY_KEEP_ALIVE = "app_keepalive";
    public static final String CLOUD_PHONE_CONFIG_KEY_SCHEME = "app_scheme";
    public static final String CLOUD_PHONE_LAUNCH_KEY_RTSA_TOKEN = "rtsaToken";
    public static final String CLOUD_PHONE_LAUNCH_KEY_RTSA_APPID = "rtsaAppId";
    public static final String CLOUD_PHONE_LAUNCH_KEY_RTSA_USERID = "rtsaUserId";
    public static final String CLOUD_PHONE_LAUNCH_KEY_RTSA_ROOMID = "rtsaRoomId";
    public static final String CLOUD_PHONE_LAUNCH_KEY_RTSA_PARAMS =  "streamParamStr";
    public static final String CLOUD_PHONE_LAUNCH_KEY_RTSA_CTIME =  "ctime";
    public static final String CLOUD_PHONE_LAUNCH_METHOD = "method";
    public static final String CLOUD_PHONE_LAUNCH_METHOD_START = "start";
    public static final String CLOUD_PHONE_LAUNCH_METHOD_JOIN = "join";
    public static final String CLOUD_PHONE_KEY_PKG_ANDROID = "android";
    public static final String CLOUD_PHONE_KEY_FRAME_ASPECT = "frameAspect";
    /**
     * EXPIRED_TIME holds "maxTrialTime", so the string itself does not contain "expired".
     */
    public static final String CLOUD_PHONE_KEY_EXPIRED_TIME = "maxTrialTime";
    public static final String CLOUD_PHONE_KEY_CONFIG = "config";
    public static final String CLOUD_PHONE_KEY_CUSTOMIZE = "customize";
    public static final String CLOUD_PHONE_KEY_COMPRESS = "compress";
    public static final String CLOUD_PHONE_KEY_USE_QUEUE = "useQueue";

    /**
     * Screenshot keys are camelCase, while the CLOUD_APP and show_ keys below switch to
     * snake_case.
     */
    public static final String CLOUD_PHONE_SCREEN_SHOT_KEY_PATH = "screenshotPath";
    public static final String CLOUD_PHONE_SCREEN_SHOT_KEY_DEVICES = "devices";
    public static final String CLOUD_PHONE_SCREEN_SHOT_KEY_DEVICE_ID = "deviceId";
    public static final String CLOUD_PHONE_SCREEN_SHOT_KEY_QUALITY = "quality";
    public static final String CLOUD_PHONE_SCREEN_SHOT_KEY_COMPRESS_RATIO = "compressRatio";

    public static final String CLOUD_APP_LAUNCH_KEY_WIDTH = "screen_width";
    public static final String CLOUD_APP_LAUNCH_KEY_HEIGHT = "screen_height";
    public static final String CLOUD_APP_LAUNCH_KEY_FREE_ASPECT = "free_aspect";

    public static final String CLOUD_PHONE_LAUNCH_KEY_SHOW_PROFILE = "show_profile";
    public static final String CLOUD_PHONE_LAUNCH_KEY_SHOW_MENU = "show_menu";
    public static final String CLOUD_PHONE_LAUNCH_KEY_SCREENSHOT_CALLBACK_URL = "screenshot_callback_url";

    //// stream profiles
    public static final int PROFILE_AUTO = 0;
    /**
     * Profiles are consecutive ints from 0 (PROFILE_AUTO) to 3, so a range check of 0 to 3 covers
     * every profile declared here.
     */
    public static final int PROFILE_SPEED = 1;
    public static final int PROFILE_NORMAL = 2;
    public static final int PROFILE_HIGH = 3;
    /**
     * WORK_MODE is defined through PROFILE_SPEED and so equals 1; changing PROFILE_SPEED changes
     * it too.
     */
    public static final int WORK_MODE = PROFILE_SPEED;

    //// return codes
    public static final int CLOUD_PHONE_RET_OK = 5020000;
    /**
     * Error codes start 1000 above CLOUD_PHONE_RET_OK (5020000) and run without gaps from 5021000
     * to 5021019; the constant for 5021010 lacks the CODE part, so a search for RET_CODE misses
     * it.
     */
    public static final int CLOUD_PHONE_RET_CODE_INTERNAL_ERROR = 5021000;
    public static final int CLOUD_PHONE_RET_CODE_INVALID_PARAMS = 5021001;
    public static final int CLOUD_PHONE_RET_CODE_INVALID_TOKEN = 5021002;
    public static final int CLOUD_PHONE_RET_CODE_INVALID_VERSION = 5021003;
    public static final int CLOUD_PHONE_RET_CODE_GAME_NOT_FOUND = 5021004;
    public static final int CLOUD_PHONE_RET_CODE_GAME_LAUNCH_FAIL = 5021005;
    public static final int CLOUD_PHONE_RET_CODE_EXPIRED = 5021006;
    public static final int CLOUD_PHONE_RET_CODE_QUIT_QUEUE = 5021007;
    public static final int CLOUD_PHONE_RET_CODE_USER_EXIT = 5021008;
    public static final int CLOUD_PHONE_RET_CODE_DUPLICATE_USER = 5021009;
    public static final int CLOUD_PHONE_RET_STOP_STREAMING = 5021010;
    public static final int CLOUD_PHONE_RET_CODE_KICKED = 5021011;
    public static final int CLOUD_PHONE_RET_CODE_DEVICE_EXPIRED = 5021012;
    public static final int CLOUD_PHONE_RET_CODE_AFK_FINISH = 5021013;
    public static final int CLOUD_PHONE_RET_CODE_INVALID_CONNECTION = 5021014;
    public static final int CLOUD_PHONE_RET_CODE_SET_AFK_TIME_FAIL = 5021015;
    public static final int CLOUD_PHONE_RET_CODE_GAME_DISCONTINUED = 5021016;
    public static final int CLOUD_PHONE_RET_CODE_PAUSE_TIMEOUT = 5021017;
    public static final int CLOUD_PHONE_RET_CODE_GAME_MAINTENANCE = 5021018;
    public static final int CLOUD_PHONE_RET_CODE_POOR_NETWORK = 5021019;

    /**
     * A second block runs from 5021100 to 5021108, so a range test separates the blocks: 5021104
     * falls here because 5021100 <= 5021104 <= 5021108.
     */
    public static final int CLOUD_PHONE_RET_CODE_CONNECT_FAIL = 5021100;
    public static final int CLOUD_PHONE_RET_CODE_CONNECT_ERROR = 5021101;
    public static final int CLOUD_PHONE_RET_CODE_REQUEST_ERROR = 5021102;
    public static final int CLOUD_PHONE_RET_CODE_DROP_LINE = 5021103;
    public static final int CLOUD_PHONE_RET_CODE_HEARTBEAT_TIMEOUT = 5021104;
    public static final int CLOUD_PHONE_RET_CODE_ADMIN_EXIT = 5021105;
    public static final int CLOUD_PHONE_RET_CODE_STRM_SERVER_ERROR = 5021106;
    public static final int CLOUD_PHONE_RET_CODE_STRM_SERVICE_BUSY = 5021107;
    public static final int CLOUD_PHONE_RET_CODE_VIDEO_CONNECT_FAIL = 5021108;

}
