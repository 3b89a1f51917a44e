/*
 * Handles the reply to a device classification request. On a JSON reply with code 1, data 1 maps
 * to "mobile" and data 2 to "tablet". The result is stored through SpConst under the activity's
 * userPhoneId, and the activity is asked to rebuild its default float menu for the given
 * StartConfig, but only when the stored value changed. Other codes or data values change nothing,
 * and parse errors are only logged as warnings.
 */
package com.sq.sdk.cloudgame.ui;

import com.zallevan.client.api.IRequestListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;

import org.json.JSONObject;

public class TelriBexClassifyCallback implements IRequestListener {

    public final CloudPlayerActivity playerActivity;
    public final StartConfig config;

    public TelriBexClassifyCallback(CloudPlayerActivity playerActivity, StartConfig config) {
        this.playerActivity = playerActivity;
        this.config = config;
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.d(playerActivity.logTag, "getTelriBexClassify onSuccess " + " " + response);
            JSONObject result = new JSONObject(response);
            int code = result.optInt("code");
            if (code == 1) {
                int data = result.optInt("data");
                //data:1 手机 2 平板
                String classify = null;
                if (data == 1) {
                    classify = "mobile";
                } else if (data == 2) {
                    classify = "tablet";
                }
                if (classify != null) {
                    //如果和之前的不一样，要修改
                    if (!classify.equals(SpConst.getTelriBexClassify(playerActivity, playerActivity.userPhoneId))) {
                        SpConst.putTelriBexClassify(playerActivity, playerActivity.userPhoneId, classify);
                        playerActivity.notifyFloatMenuDefault(config);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(playerActivity.logTag, "updateTelriBexClassifyAndCallback onSuccess error " + ex);
        }
    }

    @Override
    public void onError(String s) {

    }
}
