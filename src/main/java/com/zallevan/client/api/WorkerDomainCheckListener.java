/*
 * Handles the worker domain check that comes before a launch, and holds the launch settings that
 * AnnouncementListener and AnnouncementDialogClick read later. Success clears the domain helper's
 * binding and requests the system announcement. An error with a body recycles the client, posts
 * the failure and reports a trace.
 */
package com.zallevan.client.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import org.json.JSONObject;

public class WorkerDomainCheckListener implements IRequestListener {
    public final Bundle bundle;
    public final PlayerFragment fragment;
    /**
     * Launch mode read by the announcement handlers: 1 join, 2 share, 3 direct, anything else a
     * normal start.
     */
    public final int type;
    public final CloudAppBizType cloudAppBizType;

    public WorkerDomainCheckListener(Bundle bundle, PlayerFragment fragment, int type,CloudAppBizType cloudAppBizType) {
        this.bundle = bundle;
        this.fragment = fragment;
        this.type = type;
        this.cloudAppBizType = cloudAppBizType;
    }

    @Override
    public void onError(String info) {
        try {
            // An empty error body does nothing: no failure is posted and the client is not
            // recycled.
            if (!TextUtils.isEmpty(info)) {
                JSONObject jsonObject = new JSONObject(info);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");


                // Only code 5021306 binds the fragment and bundle to the domain helper before the
                // failure is posted.
                if (code == 5021306) {
                    HttpDomainHelper.getInstance().bind(this.fragment, this.bundle);
                }
                CloudAppClientInternal.recycle();
                CloudAppClientInternal.postFailure(code, Utils.getLocalizedString(Integer.toString(code), message));
                //埋点
                TraceReporter.getInstance().report(this.bundle, "domain-checkWorkerDomainAvailable", code, Utils.getLocalizedString(Integer.toString(code), message));
            }
        } catch (Exception e) {
            Log.info("CloudAppClient", "checkWorkerDomainAvailable response error ");
        }
    }

    @Override
    public void onSuccess(String info) {
        HttpDomainHelper.getInstance().bind((PlayerFragment) null, (Bundle) null);
        HttpApiDispatch.reqSystemAnnocument(this.bundle, new AnnouncementListener(this));
    }
}
