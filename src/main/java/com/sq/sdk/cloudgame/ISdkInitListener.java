package com.sq.sdk.cloudgame;

/**
 * onMessage has the same shape as ICloudSdkListener.onMessage.
 */
public interface ISdkInitListener {
    boolean onMessage(int action, String data);

    /**
     * Success callback after successful request for user_phone_id.
     */
    void onInitResult(int errCode, String errMsg);
}
