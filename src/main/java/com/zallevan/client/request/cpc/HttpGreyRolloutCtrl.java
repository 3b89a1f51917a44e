package com.zallevan.client.request.cpc;

import android.os.Build;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HttpGreyRolloutCtrl {
    public static Map<String, String> responseGrayHeaders = new HashMap<>();

    public static Map<String, String> buildRequestHeaders(final Map<String, String> header,
                                                          final String traceId) {
        Map<String, String> headers = header;
        if (headers == null) {
            headers = new HashMap<>();
        }
        RequestTag requestTag = RequestTag.NORMAL;
        if (responseGrayHeaders.size() > 0){
            String grayEnable = responseGrayHeaders.get("cp-response-gray-enable");
            if (!TextUtils.isEmpty(grayEnable) && "true".equals(grayEnable)){
                requestTag = RequestTag.GRAY;
            }
        }

        if (RequestTag.GRAY == requestTag) {
            if (!TextUtils.isEmpty(responseGrayHeaders.get("cp-response-gray-version"))) {
                headers.put("cp-request-gray-version", responseGrayHeaders.get("cp-response-gray-version"));
            }
        }
        headers.put("cp-request-tag", RequestTag.NORMAL == requestTag ? "normal" : "gray");
        headers.put("cp-request-traceprocessid", CloudAppClient.sTraceIdProcess);
        headers.put("cp-request-traceid", traceId);

        headers.put("cp-request-ip", Utils.getIpAddress());
        headers.put("cp-request-os", Build.MODEL);
        headers.put("cp-request-hid", Build.ID);
        headers.put("cp-request-sdk-version", CloudAppClient.mSdkVersion);
        headers.put("cp-request-sdk-version-fix-patch", CloudAppClient.mSdkFixPatchVersion);
        return headers;
    }

    public static void saveResponseHeaders(final Map<String, String> responseHeaders) {
        if (responseHeaders == null) {
            return;
        }
        try {
            String cpResponseTag = responseHeaders.get("cp-response-tag");
            String cpTraceId = responseHeaders.get("cp-request-traceid");
            String cpResponseGrayEnable = responseHeaders.get("cp-response-gray-enable");
            String cpResponseGrayVersion = responseHeaders.get("cp-response-gray-version");
            String cpTraceProcessId = responseHeaders.get("cp-request-traceprocessid");
            if (!TextUtils.isEmpty(cpResponseGrayEnable)){
                Boolean grayEnable = Boolean.valueOf(cpResponseGrayEnable);
                if (grayEnable) {
                    responseGrayHeaders.put("cp-response-gray-enable", "true");
                } else {
                    responseGrayHeaders.put("cp-response-gray-enable", "false");
                }

                responseGrayHeaders.put("cp-response-gray-version", cpResponseGrayVersion);
                responseGrayHeaders.put("cp-response-tag", cpResponseTag);
                responseGrayHeaders.put("cp-request-traceid", cpTraceId);
                responseGrayHeaders.put("cp-request-traceprocessid", cpTraceProcessId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public enum RequestTag {
        NORMAL,
        GRAY,
    }
}
