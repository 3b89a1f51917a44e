/*
 * Declares the client-API request operations on top of CpcRequestService, each taking its inputs
 * in an Android Bundle. In ClientApiRequest, getDeviceInfo, for one, runs asynchronously and
 * returns "" when given a callback, and blocks and returns the reply body when the callback is
 * null.
 */
package com.zallevan.client.request.cpc.clientapi;

import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.request.cpc.CpcRequestService;
import com.sq.api.core.callbak.ResponseCallback;

public interface ClientApiService extends CpcRequestService {
    boolean checkTelriBexReady(Bundle bundle);

    String checkApplyStatus(Bundle bundle, ResponseCallback callback);

    boolean checkStreamingReady(Bundle bundle);

    String getDeviceInfo(Bundle bundle, ResponseCallback callback);

    String queryAppConfig(Bundle bundle, ResponseCallback callback);

    String queryByShareType(CloudShareApiType cloudShareApiType, Bundle bundle, ResponseCallback callback);

    String queryCloudType(Bundle bundle, ResponseCallback callback);

    String queryCodingInfo(Bundle bundle, ResponseCallback callback);

    String queryDeviceGroup(Bundle bundle, ResponseCallback callback);

    /**
     * The only query here with no callback; its implementation always answers synchronously.
     */
    String queryDeviceInfo(Bundle bundle);

    String queryDeviceList(Bundle bundle, ResponseCallback callback);

    String queryDeviceStatus(Bundle bundle, ResponseCallback callback);

    String queryPhoneUsers(Bundle bundle, ResponseCallback callback);

    String queryRoomInfo(Bundle bundle, ResponseCallback callback);

    String queryServeType(Bundle bundle, ResponseCallback callback);

    String queryStreamingInfo(Bundle bundle, ResponseCallback callback);

    String queryUserDevice(Bundle bundle, ResponseCallback callback);

    String queryUserInfo(Bundle bundle, ResponseCallback callback);

    /**
     * Unlike the rest, takes a single name and value alongside the Bundle.
     */
    String queryWithParams(String name, String value, Bundle bundle);

    String requestApplyCloudApp(Bundle bundle);

    String requestUploadLogTempUrl(Bundle bundle, ResponseCallback callback);
}
