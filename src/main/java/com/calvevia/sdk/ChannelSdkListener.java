/*
 * Single-method callback for channel results, with the int codes that onResult can receive.
 */
package com.calvevia.sdk;

import java.util.HashMap;

public interface ChannelSdkListener {

    /**
     * 分装APP渠道状态码
     */
    int LOGIN_SUCCESS = 0;
    int LOGIN_FAILD = 1;
    int LOGIN_CANCELED = 2;
    int PAY_SUCCESS = 3;
    int PAY_FAILD = 4;
    int PAY_CANCELED = 5;
    int PAY_ERROR = 6;
    /**
     * Shares the value 11 with LOGOUT_NO_RESPONSE, so the code 11 on its own does not say which of
     * the two was meant.
     */
    int PAY_UNKOWN = 11;

    int LOGOUT = 7;
    int LOGOUT_FAILED = 8;
    int LOGOUT_OUT_DATE = 9;
    int LOGOUT_FOR_SWITCH = 10;
    int LOGOUT_NO_RESPONSE = 11;
    int LOGOUT_NOT_SUPPORT = 12;
    int INIT_SUCCESS = 15;
    int INIT_FAILED = 16;

    int LOGOUT_ACCOUNT_SUCCESS = 997;
    int LOGIN_UID = 998;
    int LOGOUT_UID = 999;

    /**
     * Receives a code from the constants above, with a result string and extra named values.
     */
    void onResult(int code, final String result, HashMap<String,Object> params);

}
