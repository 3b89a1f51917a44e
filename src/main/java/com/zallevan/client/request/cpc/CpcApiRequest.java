package com.zallevan.client.request.cpc;

import android.os.Build;
import android.os.Bundle;

import com.zallevan.client.request.RequestRouter;
import com.cylara.acsdk.adapter.CodecAdapter;
import com.cylara.utils.Log;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;

import org.json.JSONObject;

public abstract class CpcApiRequest extends BaseApiRequest {
    public String fetchCodingCategory(Bundle bundle) {
        try {
            Bundle params = new Bundle();
            params.putString("category", Build.MODEL);
            params.putString("userDeviceId", bundle.getString("userDeviceId"));

            HttpResponse response = requestApi("/clientapi/cp/v1/user/device/get/category/coding", params);
            checkResponse(response);
            JSONObject obj = new JSONObject(response.getBodyByteString());
            JSONObject data = obj.optJSONObject("data");
            return data.optString("coding");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String queryMemberDevices(Bundle bundle, ResponseCallback listener) {
        Bundle params = new Bundle();
        params.putString("appGroupCode", bundle.getString("clientGroupCode"));
        params.putString("fkMemberId", RequestRouter.getCurrentRequest().getMemId());
        params.putString("pageSize", "100");
        params.putString("deviceId", bundle.getString("userDeviceId"));
        if (listener != null) {
            requestAsync(memberListPath(), params, listener);
            return "";
        } else {
            HttpResponse response = requestApi(memberListPath(), params);
            checkResponse(response);
            return response.getBodyByteString();
        }
    }
    public abstract String memberListPath();

    public boolean recordCoding(Bundle bundle) {
        Bundle params = new Bundle();
        params.putString("category", Build.MODEL);
        int codec = CodecAdapter.getInstance().getCodecInfo(2).codec;
        Log.info(TAG, "codec is " + codec);
        params.putString("coding", String.valueOf(codec));
        params.putString("userDeviceId", bundle.getString("userDeviceId"));
        params.putString("roomSession", bundle.getString("roomSession"));

        HttpResponse response = requestApi("/clientapi/cp/v1/user/device/record/category/coding", params);
        if (response != null) {
            return checkBoolResult(response.getBodyByteString());
        }
        return false;
    }

    public String getFromUrl(String url, String key, Bundle bundle) {
        if (bundle != null) {
            return httpGet(buildUrl(url, key));
        }
        return "";
    }
    public abstract String buildUrl(String url, String key);

    public String queryDeviceList(Bundle args, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(deviceListPath(), args, listener);
            return "";
        } else {
            HttpResponse response = requestApi(deviceListPath(), args);
            checkResponse(response);
            return response.getBodyByteString();
        }
    }
    public abstract String deviceListPath();

    public String queryAppConfig(Bundle args, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(appConfigPath(), args, listener);
            return "";
        } else {
            HttpResponse response = requestApi(appConfigPath(), args);
            checkResponse(response);
            return response.getBodyByteString();
        }
    }
    public abstract String appConfigPath();

    public String queryCloudType(Bundle bundle, ResponseCallback listener) {
        Bundle params = new Bundle();
        params.putLong("userDeviceId", Long.valueOf(bundle.getString("userPhoneId")));
        String url = cloudTypePath(bundle.getString("cloud_type"));

        if (listener != null) {
            requestAsync(url, params, listener);
            return "";
        } else {
            HttpResponse httpResponse = requestApi(url, params);
            if (httpResponse != null) {
                return httpResponse.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String cloudTypePath(String cloudType);

    public String queryDeviceGroup(Bundle bundle, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(deviceGroupPath(), bundle, listener);
            return "";
        } else {
            HttpResponse response = requestApi(deviceGroupPath(), bundle);
            checkResponse(response);
            return response.getBodyByteString();
        }
    }
    public abstract String deviceGroupPath();

    public String queryServeType(Bundle bundle, ResponseCallback listener) {
        Bundle params = new Bundle();
        params.putString("clientDeviceType", "ANDROID");
        if (RequestRouter.isRtsaPlayer()) {
            params.putString("cloudDeviceServeType", "RTSA");
        } else {
            params.putString("cloudDeviceServeType", "BOX_STREAM");
        }
        params.putString("cloudDeviceType", "ANDROID");
        params.putString("h5ClientDeviceType", "ANDROID");
        params.putString("packName", bundle.getString("pkgName"));
        params.putString("tenantId", HttpConfig.getTenantId());

        if (listener != null) {
            requestAsync(serveTypePath(), params, listener);
            return "";
        } else {
            HttpResponse httpResponse = requestApi(serveTypePath(), params);
            if (httpResponse != null) {
                return httpResponse.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String serveTypePath();

    public String uploadScreenshot(Bundle bundle, ResponseCallback listener) {
        Bundle params = new Bundle();
        params.putBoolean("compress", bundle.getBoolean("compress", true));
        params.putDouble("compressRatio", bundle.getDouble("compressRatio", 0.34d));
        params.putString("extraReportUrl", bundle.getString("extraReportUrl"));
        params.putString("headers", bundle.getString("headers"));
        params.putString("method", bundle.getString("method"));
        params.putInt("quality", bundle.getInt("quality", 100));
        params.putInt("screenshotFrequency", bundle.getInt("screenshotInterval", 60));
        params.putString("tempSignedUploadUrl", bundle.getString("screenshot_callback_url"));
        params.putStringArray("userDeviceIds", new String[]{bundle.getString("userDeviceId")});
        if (listener != null) {
            requestAsync(screenshotPath(), params, listener);
            return "";
        } else {
            HttpResponse response = requestApi(screenshotPath(), params);
            if (response != null) {
                return response.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String screenshotPath();

    public String queryDeviceState(Bundle bundle, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(deviceStatePath(), bundle, listener);
            return "";
        } else {
            HttpResponse httpResponse = requestApi(deviceStatePath(), bundle);
            if (httpResponse != null) {
                return httpResponse.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String deviceStatePath();

    public String queryCodingInfo(Bundle bundle, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(codingInfoPath(), bundle, listener);
            return "";
        } else {
            HttpResponse httpResponse = requestApi(codingInfoPath(), bundle);
            if (httpResponse != null) {
                return httpResponse.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String codingInfoPath();

    public String queryRoomInfo(Bundle bundle, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(roomInfoPath(), bundle, listener);
            return "";
        } else {
            HttpResponse httpResponse = requestApi(roomInfoPath(), bundle);
            if (httpResponse != null) {
                return httpResponse.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String roomInfoPath();

    public String queryByClassify(Bundle bundle, ResponseCallback listener) {
        String classifyPath;
        if ("tablet".equals(bundle.getString("classify"))) {
            classifyPath = tabletClassifyPath();
        } else {
            classifyPath = defaultClassifyPath();
        }
        if (listener != null) {
            requestAsync(classifyPath, bundle, listener);
            return "";
        } else {
            HttpResponse response = requestApi(classifyPath, bundle);
            checkResponse(response);
            return response.getBodyByteString();
        }
    }
    public abstract String tabletClassifyPath();
    public abstract String defaultClassifyPath();

    public String queryStatus(Bundle bundle, ResponseCallback listener) {
        if (listener != null) {
            requestAsync(statusPath(), bundle, listener);
            return "";
        } else {
            HttpResponse httpResponse = requestApi(statusPath(), bundle);
            if (httpResponse != null) {
                return httpResponse.getBodyByteString();
            }
            return null;
        }
    }
    public abstract String statusPath();

}
