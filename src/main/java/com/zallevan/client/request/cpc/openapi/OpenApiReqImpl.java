/*
 * Sends the openapi requests through the shared ApiManager, using an ApiConfig named "openapi"
 * whose base URL is the constructor's channelId and whose app id, token and secret key come from
 * HttpConfig. Most methods first run either prepareRequest, which creates that config on demand
 * and pushes the current headers onto it, or applySecretKey, which swaps a caller-supplied secret
 * key into an existing config. They then either enqueue the request with the caller's callback and
 * return an empty string, or execute it synchronously and return the response body, or null when
 * no response comes back. parseNewCak turns a token response into a credential JSON string.
 */
package com.zallevan.client.request.cpc.openapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.request.cpc.BaseApiReq;
import com.zallevan.client.request.cpc.HttpConfig;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.sq.api.sign.BaseSigner;

import org.json.JSONObject;

public class OpenApiReqImpl extends BaseApiReq implements OpenApiReq {

    /**
     * The channelId is stored as serverDomain, which initApiConfig later passes to the builder as
     * the base URL.
     */
    public OpenApiReqImpl(String channelId, HttpConfig.CloudEnv env, String domainName) {
        TAG = OpenApiReqImpl.class.getSimpleName();
        serverDomain = channelId;
    }

    @Override
    public String getApiName() {
        return "openapi";
    }


    @Override
    public String getInit(Bundle params, ResponseCallback sdkCallback) {
        prepareRequest(params);
        // A callback means asynchronous: the result goes to sdkCallback, and the empty string only
        // signals that the request was queued; the null at the end means the synchronous call
        // produced no response.
        if (sdkCallback != null) {
            enqueueRequest("/openapi/v1/moStartFlowConfig/getInit", params, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/v1/moStartFlowConfig/getInit", params);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    @Override
    public String getSdkFixVersionInfo(Bundle params, ResponseCallback sdkCallback) {
        prepareRequest(params);
        if (sdkCallback != null) {
            enqueueRequest("/openapi/v1/moStartFlowConfig/getSdkFixVersionInfo", params, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/v1/moStartFlowConfig/getSdkFixVersionInfo", params);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    /**
     * 为用户创建上云机
     *
     * @return 结果
     */
    @Override
    public String createUserPhone(Bundle params, ResponseCallback sdkCallback) {
        // Unlike getInit, this method does not call prepareRequest, so no headers are pushed and a
        // missing config is not created here; the secretKey in params only takes effect if the
        // openapi config is already registered.
        applySecretKey(params);
        if (sdkCallback != null) {
            enqueueRequest("/openapi/exchange/cp/v1/user/phone/create", params, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/exchange/cp/v1/user/phone/create", params);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    /**
     * 查询用户拥有的上云机列表
     *
     * @return 结果
     */
    @Override
    public String queryUserPhonePage(Bundle params, ResponseCallback sdkCallback) {
        applySecretKey(params);
        // Only userId is forwarded, with a fixed page size of 50; every other key in params,
        // including secretKey, stays out of the request.
        Bundle bundle = new Bundle();
        bundle.putString("userId", params.getString("userId"));
        bundle.putInt("pageSize", 50);
        if (sdkCallback != null) {
            enqueueRequest("/openapi/exchange/cp/v1/user/phone/page", bundle, sdkCallback);
        } else {
            HttpResponse response = executeRequest("/openapi/exchange/cp/v1/user/phone/page", bundle);
            if (response != null) {
                return response.getBodyByteString();
            }
        }

        // Returns the empty string both after enqueueing and when the synchronous call gets no
        // response, whereas the other calls return null in the latter case.
        return "";
    }


    @Override
    public Boolean fetchClientToken(Bundle params, ResponseCallback sdkCallback) {
        // Always goes through enqueueRequest, even when sdkCallback is null, and returns its
        // Boolean rather than a response body; the request carries only userId.
        applySecretKey(params);
        Bundle bundle = new Bundle();
        bundle.putString("userId", params.getString("userId"));
        Boolean reqResult = enqueueRequest("/openapi/exchange/cp/v1/auth/client/token", bundle, sdkCallback);
        return reqResult;
    }


    /**
     * 获取某个用户是否有可用数量
     *
     * @return 结果
     */
    @Override
    public String getUserAccess(Bundle params, ResponseCallback sdkCallback) {
        prepareRequest(params);
        Bundle bundle = new Bundle();
        // A missing userId is sent as an empty string rather than null.
        bundle.putString("userId", params.getString("userId", ""));
        if (sdkCallback != null) {
            enqueueRequest("/openapi/v2/endpoint/user/access", bundle, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/v2/endpoint/user/access", bundle);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    /**
     * 注册用户
     *
     * @return 结果
     */
    @Override
    public String registerUser(Bundle params, ResponseCallback sdkCallback) {
        applySecretKey(params);
        if (sdkCallback != null) {
            enqueueRequest("/openapi/v1/user/registration", params, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/v1/user/registration", params);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    @Override
    public synchronized void initApiConfig(boolean isFirstSet) {
        ApiConfig apiConfig = new ApiConfig.Builder(getApiName())
                .baseUrl(serverDomain)
                .appId(HttpConfig.getAppId())
                .token(HttpConfig.getToken())
                .signer(new BaseSigner())
                .build();
        // The secret key is set after build from HttpConfig's access key, and applySecretKey can
        // later replace it.
        apiConfig.setSecretKey(HttpConfig.getAccessKey());
        ApiManager.getInstance().add(apiConfig);
    }

    @Override
    public String reportSdkInstallResult(Bundle params, ResponseCallback sdkCallback) {
        prepareRequest(params);
        if (sdkCallback != null) {
            enqueueRequest("/openapi/v1/moStartFlowConfig/reportSDKInstallResult", params, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/v1/moStartFlowConfig/reportSDKInstallResult", params);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    @Override
    public String recoverUserPhone(Bundle params, ResponseCallback sdkCallback) {
        applySecretKey(params);
        // Only userDeviceId and userId are forwarded; the other keys in params are dropped once
        // applySecretKey has read secretKey from them.
        Bundle bundle = new Bundle();
        bundle.putString("userDeviceId", params.getString("userDeviceId"));
        bundle.putString("userId", params.getString("userId"));
        if (sdkCallback != null) {
            enqueueRequest("/openapi/exchange/cp/v1/user/phone/recovery", bundle, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/exchange/cp/v1/user/phone/recovery", bundle);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    @Override
    public void prepareRequest(Bundle params) {
        super.prepareRequest(params);
        headers.put("CLIENT_TOKEN", "YOUR_CLIENT_TOKEN");
        // The config is created lazily: if none is registered under "openapi" yet, initApiConfig
        // builds one and the lookup is repeated.
        ApiConfig apiConfig = ApiManager.getInstance()
                .getApiConfig(getApiName());
        if (apiConfig == null) {
            com.cylara.utils.Log.info(TAG, "apiConfig is null");
            initApiConfig(HttpConfig.isFirstSet());
            apiConfig = ApiManager.getInstance().getApiConfig(getApiName());
        }

        // Guards against initApiConfig still not yielding a config; otherwise the headers field,
        // including the CLIENT_TOKEN entry added above, is set on the config before every prepared
        // request.
        if (apiConfig != null) {
            apiConfig.setHeaders(headers);
        }
    }

    @Override
    public String getUserIdByPhoneNumber(Bundle params, ResponseCallback sdkCallback) {
        applySecretKey(params);
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", params.getString("phoneNumber", ""));
        // Absent keys get defaults: phoneNumber becomes an empty string and regionCode becomes
        // "cn-hangzhou".
        bundle.putString("regionCode", params.getString("regionCode", "cn-hangzhou"));
        if (sdkCallback != null) {
            enqueueRequest("/openapi/exchange/cp/v1/auth/getUserIdByPhoneNumber", bundle, sdkCallback);
            return "";
        } else {
            HttpResponse response = executeRequest("/openapi/exchange/cp/v1/auth/getUserIdByPhoneNumber", bundle);
            if (response != null) {
                return response.getBodyByteString();
            }
        }
        return null;
    }

    /**
     * Does nothing when params is null, when secretKey is missing or empty, or when no openapi
     * config is registered yet; otherwise the key replaces the config's secret key and stays there
     * for later requests that use that config.
     */
    private void applySecretKey(Bundle params) {
        if (params != null) {
            String secretKey = params.getString("secretKey", "");
            if (!TextUtils.isEmpty(secretKey)) {
                ApiConfig apiConfig = ApiManager.getInstance()
                        .getApiConfig(getApiName());
                if (apiConfig != null) {
                    apiConfig.setSecretKey(secretKey);
                }
            }
        }
    }

    /**
     * Returns the credential JSON only when the body parses and has code 1 and a data object; for
     * example, data {"clientToken":"t","clientSecretKey":"k"} yields an object with accessToken
     * "t" and secretKey "k". A null response, an empty body, any other code or missing data yields
     * the empty string.
     */
    public static String parseNewCak(HttpResponse response) {
        String resultStr = "";
        try {
            if (response != null && !TextUtils.isEmpty(response.getBodyByteString())) {
                org.json.JSONObject jsonObject = new org.json.JSONObject(response.getBodyByteString());
                if (jsonObject.has("code") && jsonObject.getInt("code") == 1) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject tempCk = new JSONObject();
                        tempCk.put("accessToken", data.getString("clientToken"));
                        tempCk.put("secretKey", data.getString("clientSecretKey"));
                        resultStr = tempCk.toString();
                        Log.info(TAG, " parse new cak successfully");
                    }
                }

            }
        } catch (Exception e) {
            // Any parse failure, including a data object without clientToken or clientSecretKey,
            // is only printed, and the empty string is returned.
            e.printStackTrace();
        }
        return resultStr;
    }
}
