package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;

import com.cylara.https.HttpClient;
import com.galravex.telribex.R;

/**
 * The SQC requests that RequestHelper runs by name (String name(Context, Bundle), found by reflection) and that
 * IRequest does not hold: announcements, SDK config, log upload, room rights, screenshots, install blacklist and
 * the device-sharing calls. Each posts the bundle's parameters to its API path with the session's token.
 */
public abstract class IRequestV2 extends IRequest {

    public String request(Context context, Bundle bundle, int apiId) {
        HttpClient.Request request = getHttpRequest(context, context.getString(apiId));
        parseBundleRequestParams(bundle, request);
        request.headers = buildHeader(bundle, "ACCESS_TOKEN");
        HttpClient.Response response = HttpClient.send(request);
        checkHttpResult(response);
        return response.content;
    }

    public String getServiceAlertInfo(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_service_alert_info);
    }

    public String getSdkConfigInit(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_sdk_config_init);
    }

    public String getInstallBlackList(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_install_black_list);
    }

    public String getLogUploadObsUrl(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_log_upload_obs_url);
    }

    public String reportObsLogRecord(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_report_obs_log_record);
    }

    public String roomRightGrant(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_room_right_grant);
    }

    public String roomRightRefresh(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_room_right_refresh);
    }

    public String captureScreenshot(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_capture_screenshot);
    }

    public String getCaptureScreenshotUrl(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_capture_screenshot_url);
    }

    public String getAvailableDevices(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_available_devices);
    }

    public String getDevicesShareList(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_list);
    }

    public String getShareDevicesReconnect(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_reconnect);
    }

    public String createShare(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_create);
    }

    public String getShearedDevices(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_shared_devices);
    }

    public String getSharingDevices(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_sharing_devices);
    }

    public String finishShare(Context context, Bundle bundle) {
        return request(context, bundle, R.string.api_share_finish);
    }
}
