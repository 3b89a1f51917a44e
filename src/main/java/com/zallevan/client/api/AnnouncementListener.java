/*
 * Receives the result of the announcement request that WorkerDomainCheckListener starts after its
 * domain check succeeds, and decides whether launching continues. A successful non-empty response
 * shows a dialog, and its click handler picks the next step. An empty body or a parse failure
 * launches at once. On error the flow aborts with a failure only when the error body marks the
 * request as blocked; otherwise it launches anyway and then records a trace step.
 */
package com.zallevan.client.api;

import android.app.Activity;
import android.text.TextUtils;

import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;

import org.json.JSONObject;

public class AnnouncementListener implements IRequestListener {
    /**
     * Source of the fragment, bundle, launch type and business type used by every launch branch
     * here and in AnnouncementDialogClick.
     */
    public final WorkerDomainCheckListener outer;

    public AnnouncementListener(WorkerDomainCheckListener outerClass) {
        this.outer = outerClass;
    }

    @Override
    public void onError(String info) {
        Log.info("CloudAppClient", " trace checkIsAlertServiceInfo response error " + info);
        try {
            // A non-JSON error body throws here and is caught below, so the flow falls through to
            // launching as if not blocked.
            JSONObject jsonObject = new JSONObject(info);
            boolean isBlock = jsonObject.optBoolean("isBlock");
            // When blocked, the client is recycled before the failure is posted and no launch
            // happens; the message is localized under the code as a string key, so code 1234 uses
            // key "1234".
            if (isBlock) {
                Log.info("CloudAppClient", " trace checkIsAlertServiceInfo response error isBlock true return ");
                int code = jsonObject.optInt("code");
                String blockReason = jsonObject.optString("message");
                CloudAppClientInternal.recycle();
                CloudAppClientInternal.postFailure(code, Utils.getLocalizedString(String.valueOf(code), blockReason));
                return;
            }
        } catch (Exception e) {
            Log.info("CloudAppClient", " trace checkIsAlertServiceInfo response error Exception " + e.getMessage());
        }
        // Same dispatch as the dialog click: 1 join, 2 share, 3 direct, anything else a start with
        // the business type.
        if (this.outer.type == 1) {
            CloudAppClient.joinLaunch(this.outer.fragment, this.outer.bundle);
        } else if (2 == this.outer.type) {
            CloudAppClient.shareLaunch(this.outer.fragment, this.outer.bundle);
        }else if (3 == this.outer.type) {
            CloudAppClient.directLaunch(this.outer.fragment, this.outer.bundle);
        }else {
            CloudAppClient.startLaunch(this.outer.fragment, this.outer.bundle, this.outer.cloudAppBizType);
        }

        try {
            if (!TextUtils.isEmpty(info)) {
                JSONObject jsonObject = new JSONObject(info);
                int code = jsonObject.optInt("code");
                // optInt gives 0 when code is absent, so such errors are still traced; only an
                // explicit -1 skips the trace step.
                if (code != -1) {
                    ElkCpcStreamTracer.getInstance().markStep(ElkCpcStreamTracer.StreamingSteps.ANNOUNCEMENT, this.outer.bundle, code, info);
                }
            }
        } catch (Exception e) {
            Log.info("CloudAppClient", " trace checkIsAlertServiceInfo response error ");
        }
    }

    @Override
    public void onSuccess(String response) {
        try {
            Log.info("CloudAppClient", " trace checkIsAlertServiceInfo http response success ");
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int id = jsonObject.optInt("id");
                // A missing warnType reads as 0, which the click handler treats like any value
                // other than 1, so the launch continues after the click.
                int warnType = jsonObject.optInt("warnType");
                String alertTitle = jsonObject.optString("title");
                String alertContent = jsonObject.optString("content");
                Log.info("CloudAppClient", "warnType = " + warnType);
                Activity currentActivity = Utils.getCurrentActivity();
                // Falls back to the fragment's activity when no current activity is known; if both
                // are absent, showDialog receives null.
                if ((currentActivity == null) && (this.outer.fragment != null)) {
                    currentActivity = this.outer.fragment.getActivity();
                }
                Utils.showDialog(currentActivity, alertTitle, alertContent, new AnnouncementDialogClick(this, warnType));
            } else {
                if (this.outer.type == 1) {
                    CloudAppClient.joinLaunch(this.outer.fragment, this.outer.bundle);
                } else if (2 == this.outer.type) {
                    CloudAppClient.shareLaunch(this.outer.fragment, this.outer.bundle);
                }else if (3 == this.outer.type) {
                    CloudAppClient.directLaunch(this.outer.fragment, this.outer.bundle);
                }else {
                    CloudAppClient.startLaunch(this.outer.fragment, this.outer.bundle, this.outer.cloudAppBizType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.outer.type == 1) {
                CloudAppClient.joinLaunch(this.outer.fragment, this.outer.bundle);
            } else if (2 == this.outer.type) {
                CloudAppClient.shareLaunch(this.outer.fragment, this.outer.bundle);
            }else if (3 == this.outer.type) {
                CloudAppClient.directLaunch(this.outer.fragment, this.outer.bundle);
            }else {
                CloudAppClient.startLaunch(this.outer.fragment, this.outer.bundle, this.outer.cloudAppBizType);
            }
        }
    }
}
