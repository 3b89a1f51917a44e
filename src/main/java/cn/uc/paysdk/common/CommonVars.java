package cn.uc.paysdk.common;

import android.content.Context;

/**
 * 支付 SDK 的全局运行信息, 由接入方在初始化时填写, 日志模块读取
 */
public class CommonVars {
    public static Context context;

    public static String GAME_ID;
    public static String GAME_SDK_CI;
    public static String UTDID;
    public static String UCID;
    public static String CHANNEL_ID;
    public static String USER_ID;
    public static String SIM_OPERATOR;
    public static String GAME_SDK_VER;
    public static String GAME_BIZ_ID;
    public static String SDK_VERSION;
    public static String EQUIPMENT_OS;
    public static String EQUIPMENT_OS_NAME;
    public static String NETWORK_TYPE;
    public static String EQUIPMENT_MODEL;
    public static String EQUIPMENT_MAC;
    public static String SIM_ICCID;
    public static String PHONE_IMSI;
    public static String PHONE_NUMBER;
    public static String EQUIPMENT_IMEI;
}
