package com.calvevia.sdk.callback;

import org.json.JSONObject;

/**
 * 渠道数据回调
 */
public interface OnChannelCallBack {

    void onResult(String channel, JSONObject data);
}
