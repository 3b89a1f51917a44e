package com.zallevan.client.request;

import android.content.Context;

import com.galravex.telribex.R;

/** The backend's own failures (HTTP 5xx) reach the user as one message rather than the server's text. */
public final class ApiErrorCode {
    private ApiErrorCode() {
    }

    public static boolean checkIsServerApiErrCode(int code) {
        return code >= 500 && code < 600;
    }

    public static String getServerUniqueErrMsg(Context context) {
        return context.getString(R.string.streamsdk_dialog_api_msg_connect_failed);
    }
}
