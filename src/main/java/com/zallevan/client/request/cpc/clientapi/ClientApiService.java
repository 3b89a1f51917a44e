package com.zallevan.client.request.cpc.clientapi;

import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.request.cpc.CpcRequestService;
import com.sq.api.core.callbak.ApiCallback;

public interface ClientApiService extends CpcRequestService {
    boolean checkTelriBexReady(Bundle bundle);

    String checkApplyStatus(Bundle bundle, ApiCallback callback);

    boolean checkStreamingReady(Bundle bundle);

    String getDeviceInfo(Bundle bundle, ApiCallback callback);

    String queryAppConfig(Bundle bundle, ApiCallback callback);

    String queryByShareType(CloudShareApiType cloudShareApiType, Bundle bundle, ApiCallback callback);

    String queryCloudType(Bundle bundle, ApiCallback callback);

    String queryCodingInfo(Bundle bundle, ApiCallback callback);

    String queryDeviceGroup(Bundle bundle, ApiCallback callback);

    String queryDeviceInfo(Bundle bundle);

    String queryDeviceList(Bundle bundle, ApiCallback callback);

    String queryDeviceStatus(Bundle bundle, ApiCallback callback);

    String queryPhoneUsers(Bundle bundle, ApiCallback callback);

    String queryRoomInfo(Bundle bundle, ApiCallback callback);

    String queryServeType(Bundle bundle, ApiCallback callback);

    String queryStreamingInfo(Bundle bundle, ApiCallback callback);

    String queryUserDevice(Bundle bundle, ApiCallback callback);

    String queryUserInfo(Bundle bundle, ApiCallback callback);

    String queryWithParams(String name, String value, Bundle bundle);

    String requestApplyCloudApp(Bundle bundle);

    String requestUploadLogTempUrl(Bundle bundle, ApiCallback callback);
}
