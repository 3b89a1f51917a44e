/*
 * Sends the speed shield check through ApiManager using its own config named "speedshieldapi",
 * built from the credentials given to the constructor and signed with an AesSigner. The check
 * copies the caller's params into a new Bundle and either enqueues it with the callback or runs it
 * synchronously.
 */
package com.zallevan.client.request.cpc.speedshieldapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.request.cpc.BaseApiReq;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.trace.TraceReporter;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.sq.api.sign.AesSigner;
import com.galravex.telribex.R;

public class SpeedShieldApiReqImpl extends BaseApiReq implements SpeedShieldApiReq {

    public String appId;
    public String appKey;
    public String serverToken;
    public String tenantId;
    public String domainName;
    public String secretKey;

    public SpeedShieldApiReqImpl(String appId, String appKey, String serverToken, String tenantId, String domainName, String secretKey) {
        TAG = SpeedShieldApiReqImpl.class.getSimpleName();
        this.appId = appId;
        this.appKey = appKey;
        this.serverToken = serverToken;
        this.tenantId = tenantId;
        // An empty or null domainName falls back to HttpConfig's default speed shield domain, so
        // the domain check in initApiConfig only fails if that default is also empty.
        this.domainName = TextUtils.isEmpty(domainName) ? HttpConfig.getDefaultSpeedShieldDomain() : domainName;
        this.secretKey = secretKey;
    }

    @Override
    public String getApiName() {
        return "speedshieldapi";
    }

    @Override
    public void initApiConfig(boolean isSdkInit) {
        // appId, appKey, serverToken, tenantId and domainName must all be non-empty, while
        // secretKey is not checked here. If any is empty, an error is reported with a localized
        // params-loss message and no config is registered.
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(serverToken)
                || TextUtils.isEmpty(tenantId)
                || TextUtils.isEmpty(domainName)) {
            Log.info(TAG, "appId or appKey or serverToken or tenantId or domainName invalid params return .");
            TraceReporter.getInstance().reportError(
                    new Bundle(),
                    "SpeedShieldApiReqImpl-init",
                    5021312,
                    com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_msg_params_loss));
            return;
        }
        ApiConfig apiConfig = new ApiConfig.Builder(getApiName())
                .baseUrl(domainName)
                .appId(appId)
                .token(serverToken)
                .signer(new AesSigner(secretKey, true))
                .build();
        // The config's secret key is appKey, while secretKey goes to the AesSigner.
        apiConfig.setSecretKey(appKey);
        ApiManager.getInstance().add(apiConfig);
    }

    @Override
    public String checkSpeedShield(Bundle params, ResponseCallback callback) {
        prepareRequest(params);
        Bundle bundle = new Bundle();
        // The request is sent with a fresh Bundle holding copies of the caller's entries; a
        // non-null callback returns the empty string, otherwise the body or null is returned.
        bundle.putAll(params);
        if (callback != null) {
            enqueueRequest("/speedShield/v1/check", bundle, callback);
            return "";
        } else {
            HttpResponse response = executeRequest("/speedShield/v1/check", bundle);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }
}
