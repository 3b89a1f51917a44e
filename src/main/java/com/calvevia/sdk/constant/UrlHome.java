package com.calvevia.sdk.constant;

/**
 * 服务端地址，主机来自配置 sdk_url
 */
public class UrlHome {

    public static String LOGIN_URL;
    public static String REGISTER_URL;
    public static String REAL_INFORMATION_UEL;
    public static String ACTIVE_URL;
    public static String INIT_URL;
    public static String CUSTOMER_URL;

    static {
        setHost("https://sdk.game.example");
    }

    public static void setHost(String host) {
        LOGIN_URL = host + "/forum/login";
        REGISTER_URL = host + "/role/register";
        REAL_INFORMATION_UEL = host + "/role/real_information";
        ACTIVE_URL = host + "/event/active";
        INIT_URL = host + "/sdk/init";
        CUSTOMER_URL = host + "/customer/chat";
    }
}
