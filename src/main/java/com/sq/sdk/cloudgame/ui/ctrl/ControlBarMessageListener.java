/*
 * Turns the result of a sent control message into a toast on the bar's context. Success is shown
 * only for code 200 with a JSON body whose data field is true; every other case shows the failure
 * text with the code.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import com.sq.base.pub.ToastHelper;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.galravex.telribex.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送消息回调处理
 */

public class ControlBarMessageListener implements ICloudSdkListener {
    public final TphdControlBar bar;

    public ControlBarMessageListener(TphdControlBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onMessage(int code, String message) {


        // Malformed JSON leaves jsonObject null, which falls through to the failure toast.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, code 200 with {"data":false} shows the failure text formatted with 200, and
        // code 500 shows it with 500 whatever the body holds.
        if (code == 200 && jsonObject != null) {
            if (jsonObject.optBoolean("data")) {
                ToastHelper.showToast(bar.getContext(), HotFixHandler.getString(R.string.unisdk_toast_operate_success));
            } else {
                ToastHelper.showToast(bar.getContext(), Utils.formatCodeMessage(code, HotFixHandler.getString(R.string.unisdk_toast_operate_fail)));
            }
        } else {
            ToastHelper.showToast(bar.getContext(), Utils.formatCodeMessage(code, HotFixHandler.getString(R.string.unisdk_toast_operate_fail)));

        }
        // Returns false on every path.
        return false;
    }
}
