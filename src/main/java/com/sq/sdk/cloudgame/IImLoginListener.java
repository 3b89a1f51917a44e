/*
 * Outcome callback for loginWithIM: success, or failure with an error code and message.
 */
package com.sq.sdk.cloudgame;

public interface IImLoginListener {
    public void onLoginSuccess();

    public void onLoginFailed(int errCode, String errMsg);
}
