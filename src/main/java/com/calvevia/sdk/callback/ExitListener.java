package com.calvevia.sdk.callback;

/**
 * 退出游戏确认回调
 */
public interface ExitListener {

    void onConfirm();
}
