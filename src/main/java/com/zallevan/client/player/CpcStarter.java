package com.zallevan.client.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.request.RequestRouter;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.ShareMemberApi;
import com.zallevan.client.request.cpc.StreamSdkBase;
import com.cylara.utils.Log;

import org.json.JSONObject;

/**
 * The share launch on CPC: the shared device's member opens the stream through the client API
 * (ShareMemberApi.openStreaming), the answer's stream data goes into the launch bundle, and the
 * player connects with it.
 */
public class CpcStarter {

    private static final String TAG = "CpcStarter";
    private static final CpcStarter INSTANCE = new CpcStarter();

    private ShareMemberApi api;

    public static CpcStarter getInstance() {
        return INSTANCE;
    }

    /** Makes the share bundle the current request's bundle, for a share launch. */
    public void prepare(Bundle share) {
        share.putString("method", "share");
        RequestRouter.getCurrentRequest().putBundle(share);
    }

    public boolean openShare(Context context, Bundle share) {
        String body = shareApi().openStreaming(share, null);
        if (TextUtils.isEmpty(body)) {
            Log.info(TAG, "openShare: no answer");
            return false;
        }
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data == null) {
                Log.info(TAG, "openShare failed: " + body);
                return false;
            }
            StreamSdkBase.assembleStreamBundle(share, data);
        } catch (Exception e) {
            Log.info(TAG, "openShare: bad answer " + e.getMessage());
            return false;
        }
        RequestRouter.getCurrentRequest().putBundle(share);
        return AcsPlayerService.getInstance().launchStream(RequestRouter.getCurrentRequest().getBundle());
    }

    private synchronized ShareMemberApi shareApi() {
        if (api == null) {
            api = new ShareMemberApi(HttpConfig.getBaseUrl(), HttpConfig.getEnv(), HttpConfig.getAppId()) {
                @Override
                public String getServiceName() {
                    return "clientapi";
                }
            };
        }
        return api;
    }
}
