package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.sq.api.core.callbak.ResponseCallback;

/**
 * Base of the CPC client API (ClientApiRequest): the stream flow and query bodies of StreamSdkBase, the share
 * calls of DeviceShareApi and the phone API that HttpApiDispatch calls, all on the ApiConfig named getApiType().
 * Each phone call first sets the common headers (tokens, secret key), then posts to the path its getter names;
 * with a callback the answer goes there and "" is returned, without one the answer's body is returned.
 */
public abstract class BaseCpcRequest extends StreamSdkBase {
    public final DeviceShareApi shareApi;

    public BaseCpcRequest(String url, HttpConfig.CloudEnv cloudEnv, String appId) {
        super(url, cloudEnv, appId);
        shareApi = new DeviceShareApi(url, cloudEnv, appId) {
            @Override
            public String getServiceName() {
                return getApiType();
            }
        };
    }

    public abstract void initApiService(boolean force);

    public abstract String getRestartPath();

    public abstract String getRootPath();

    public abstract String getSaveLogPath();

    public abstract String getLogUploadUrlPath();

    public abstract String getRenewTokenPath();

    /** Coding of the device category, as fetchCodingCategory reads it. */
    @Override
    public String codingInfoPath() {
        return "/clientapi/cp/v1/user/device/get/category/coding";
    }

    /** The share room's information. */
    @Override
    public String roomInfoPath() {
        return "/clientapi/cp/v1/user/device/share/info";
    }

    // The three paths below are not named in the code's sources; they follow the service's path scheme.
    @Override
    public String deviceListPath() {
        return "/clientapi/cp/v1/user/phone/list";
    }

    @Override
    public String deviceGroupPath() {
        return "/clientapi/cp/v1/user/phone/group/list";
    }

    @Override
    public String appConfigPath() {
        return "/clientapi/cp/v1/app/config";
    }

    public void setCommonHeaderParams(Bundle bundle) {
        setCommonHeaders(bundle);
    }

    public String requestUploadLogTempUrlInternal(Bundle bundle, ResponseCallback callback) {
        return requestBody(bundle, callback, getLogUploadUrlPath());
    }

    public String checkApplyStatusInternal(Bundle bundle, ResponseCallback callback) {
        return requestBody(bundle, callback, getApplyResultUrl());
    }

    public String queryStreamingInfoInternal(Bundle bundle, ResponseCallback callback) {
        return requestBody(bundle, callback, openStreamingUrl());
    }

    public String queryUserInfoInternal(Bundle bundle, ResponseCallback callback) {
        return shareApi.getUserDeviceInfo(bundle, callback);
    }

    public String queryPhoneUsersInternal(Bundle bundle, ResponseCallback callback) {
        return shareApi.listRoomMembers(bundle, callback);
    }

    public String getSystemAnnouncement(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return queryStatus(bundle, callback);
    }

    public String getTelriBexClassify(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return queryDeviceState(bundle, callback);
    }

    public String switchTelriBexClassify(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return queryByClassify(bundle, callback);
    }

    public String getInstallBlackList(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return queryMemberDevices(bundle, callback);
    }

    public String notifyScreenshot(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return uploadScreenshot(bundle, callback);
    }

    public boolean recordCodec(Bundle bundle) {
        setCommonHeaderParams(bundle);
        return recordCoding(bundle);
    }

    public String downloadI18LanguageConfig(String locale, String country, Bundle bundle) {
        return getFromUrl(locale, country, bundle);
    }

    public String reportObsLogRecord(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return requestBody(bundle, callback, getSaveLogPath());
    }

    public String renewalClientToken(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return requestBody(bundle, callback, getRenewTokenPath());
    }

    public String setRoot(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return requestBody(bundle, callback, getRootPath());
    }

    public String reboot(Bundle bundle, ResponseCallback callback) {
        setCommonHeaderParams(bundle);
        return requestBody(bundle, callback, getRestartPath());
    }
}
