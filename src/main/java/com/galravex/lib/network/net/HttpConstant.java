package com.galravex.lib.network.net;

/**
 * The SDK's settings: server addresses (set by DomainUtil, overridable) and the game's
 * parameters read from the sdk_info.txt asset.
 */
public class HttpConstant {

    /* Server addresses */
    public static String baseURL = "";
    public static String baseURL_pay = "";
    public static String baseURL_union_pay = "";
    public static String baseURL_push = "";
    public static String baseURL_tripartite = "";
    public static String baseURL_prom = "";
    public static String appraisalUrl = "";
    public static String statisticsUrl = "";
    public static String statisticsBackUpUrl = "";
    public static String voiceUrl = "";
    public static String Ali_SECURITY = "";
    public static String reserveBaseURL = "";
    public static String reserveBasePayURL = "";
    public static String reserveBaseAppraisalURL = "";
    public static String reserveBaseVoiceURL = "";
    public static String reserveBaseUnionPayURL = "";
    public static String reserveBaseSecurityURL = "";

    /** The log store's address from an STS token; {project} and {endpoint} are filled from the token */
    public static String logStoreUrl = "https://{project}.{endpoint}";

    /** The AES key of the STS token answer */
    public static String stsAesKey = "YOUR_AES_KEY";

    /* Game parameters (sdk_info.txt) */
    public static String SDK_APPID = "";
    public static String SDK_SHA1Key = "";
    public static String SDK_CHANNEL_ID = "";
    public static String SDK_GAME_ID = "";
    public static String SDK_PROMOTE_ID = "";
    public static String SDK_PROMOTE_INFO = "";
    public static String SDK_PROMOTE_KS = "";
    public static String SDK_PROMOTE_GDT = "";
    public static String SDK_TRIPARTITE = "";
    public static String SDK_TRIPARTITE_MODEL = "";
    public static String SDK_PACK_NAME = "";
    public static String SDK_IS_BAG = "";
    public static String SDK_PARAMS_SIGN = "";
    public static String SDK_DOMAIN = "";
    public static String SDK_READ_IMEI = "";
    public static String SDK_AGREEMENT_TIME = "";
    public static String SDK_USER_PRIVACY = "";
    public static String SDK_RESIGN_PRIVACY = "";
    public static String SDK_CHILDREN_PRIVACY = "";
    public static String SDK_SHARE_LIST = "";
    public static String SDK_JL_KEY = "";
    public static String SDK_JL_CHANNEL = "";
    public static String SDK_GDT_ID = "";
    public static String SDK_GDT_KEY = "";
    public static String SDK_KS_KEY = "";
    public static String SDK_KS_NAME = "";
    public static String SDK_KS_CHANNEL = "";
    public static String SDK_UM_KEY = "";
    public static String SDK_UM_CHANNEL = "";
    public static String SDK_RY_KEY = "";
    public static String SDK_RY_CHANNEL = "";
    public static String IMEI = "";
    public static boolean LAUNCH_MODEL = false;

    /* Privacy protocol */
    public static String protocol = "";
    public static String user_privacy = "";
    public static String user_resign_privacy = "";
    public static String children_privacy = "";
    public static String third_list_privacy = "";
}
