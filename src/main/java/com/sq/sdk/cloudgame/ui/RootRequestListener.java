/*
 * Handles the reply to a root or unroot request started by RootSwitchListener. It reads the
 * activity, the requested status, the toggle view and its earlier selection from that owner. Only
 * a confirmed success flips the toggle, saves the new status for the phone and closes the
 * activity. Every other outcome shows a failure toast whose prefix depends on whether root was
 * being turned on or off.
 */
package com.sq.sdk.cloudgame.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zallevan.client.api.IRequestListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.galravex.telribex.R;

import org.json.JSONObject;

/**
 * root/unroot成功后，结束本Activity
 */
public class RootRequestListener implements IRequestListener {

    public final RootSwitchListener owner;

    public RootRequestListener(RootSwitchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(final String errorMsg) {
        Log.d(owner.activity.logTag, "clicked root onError  " + errorMsg);
        // A rootStatus of 1 picks the "open" label. Any other value picks "close".
        String textRootError =
                HotFixHandler.getString(owner.rootStatus == 1 ? R.string.unisdk_ui_cloudplay_ui_open : R.string.unisdk_ui_cloudplay_ui_close) + HotFixHandler.getString(R.string.unisdk_toast_cloudplay_root_failed);
        CloudPlayerActivity.showToastOf(owner.activity, textRootError);
    }

    @Override
    public void onSuccess(String result) {
        Log.d(owner.activity.logTag, "clicked root onSuccess  " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String code = obj.optString("code");
                String msg = obj.optString("message");
                // Both "1" and "200" count as success codes. For example,
                // {"code":"200","data":true} succeeds, but {"code":"200","data":false} or a
                // missing data field falls through to the failure toast.
                if ("1".equals(code) || "200".equals(code)){
                    if (obj.optBoolean("data")) {
                        // The view is set to the inverse of its selection at the moment the dialog
                        // was created, not to whatever state it holds now.
                        owner.view.setSelected(!owner.selected);
                        Log.i(owner.activity.logTag, "root successfully  " + (!owner.selected));
                        Context ctx = owner.activity.getApplicationContext();
                        SpConst.putPhoneRootStatus(ctx, owner.activity.userPhoneId, owner.rootStatus);
                        owner.activity.finish();
                        // Returning here skips the failure toast below. Empty results, unparseable
                        // JSON and other codes all reach that toast.
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String textRootError =
                HotFixHandler.getString(owner.rootStatus == 1 ? R.string.unisdk_ui_cloudplay_ui_open : R.string.unisdk_ui_cloudplay_ui_close) + HotFixHandler.getString(R.string.unisdk_toast_cloudplay_root_failed);
        CloudPlayerActivity.showToastOf(owner.activity, textRootError);
    }
}
