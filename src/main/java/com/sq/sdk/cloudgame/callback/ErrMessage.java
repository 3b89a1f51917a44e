package com.sq.sdk.cloudgame.callback;

import android.content.Context;
import android.text.TextUtils;

/**
 * 云手机客户端返回的错误信息：识别 token 失效（HTTP 401，客户端报 502401 / 5021002）
 */
public final class ErrMessage {

    public static final String INVALID_TOKEN_CODE = "502401";
    public static final String INVALID_TOKEN_CONNECT_CODE = "5021002";
    /** 客户端 token 失效提示的文案，init 时从资源读取 */
    public static String invalidTokenMessage;

    public static void initMessage(Context context) {
        int id = context.getResources().getIdentifier("streamsdk_dialog_invalid_token_401", "string", context.getPackageName());
        invalidTokenMessage = id == 0 ? null : context.getString(id);
    }

    public static boolean checkInvalidToken(String err) {
        if (TextUtils.isEmpty(err)) {
            return false;
        }
        return err.contains(INVALID_TOKEN_CODE) || err.contains(INVALID_TOKEN_CONNECT_CODE)
                || (!TextUtils.isEmpty(invalidTokenMessage) && err.contains(invalidTokenMessage));
    }
}
