/*
 * Sends HTTP calls to the backend registered for a subclass's API type, then turns the outcomes
 * into exceptions and trace reports. Before a request, prepareRequestParams fills the device id
 * and builds commonHeaders from a trace id that is kept in the bundle. requestApi runs a call
 * synchronously, and requestAsync sends it through RequestSender. Both hand the response headers
 * to HttpGreyRolloutCtrl and report failures through traceResponse. requestBody picks one of these
 * two paths depending on whether a callback is given, and checkResponse maps status codes and
 * empty bodies to exceptions that sneakyThrow rethrows unchecked.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.trace.TraceReporter;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.RequestExecutor;
import com.sq.api.RequestSender;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.ResponseCallback;
import com.sq.api.util.BundleUtil;
import com.galravex.telribex.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseApiRequest {
    public static String TAG = "BaseApiRequest";
    public static final HashSet<String> passThroughPaths = new HashSet<>(Arrays.asList("consumerapi/free/v1/tnCpUser/getInitData"));

    public String requestTag;
    /**
     * Per-instance header map that setCommonHeaders passes to
     * HttpGreyRolloutCtrl.buildRequestHeaders together with the trace id.
     */
    public Map<String, String> commonHeaders = new HashMap<>();

    /**
     * Key under which ApiManager looks up the ApiConfig for every call in this class, so each
     * subclass points at its own backend and base URL.
     */
    public abstract String getApiType();

    /**
     * Copies userPhoneId into userDeviceId only when userDeviceId is empty and userPhoneId is not,
     * as judged by Utils.isBundleValueEmpty. An existing userDeviceId is never overwritten, and if
     * both keys are empty the bundle is left unchanged.
     */
    public void fillUserDeviceId(Bundle params) {
        if (Utils.isBundleValueEmpty(params, "userDeviceId")) {
            if (!Utils.isBundleValueEmpty(params, "userPhoneId")) {
                params.putString("userDeviceId", params.getString("userPhoneId"));
            }
        }
    }

    /** Fills what every CPC request carries: the user device id and the common (trace) headers. */
    public void prepareRequestParams(Bundle params) {
        fillUserDeviceId(params);
        setCommonHeaders(params);
    }

    public void setCommonHeaders(Bundle params) {
        // Read before the emptiness check. If the value is empty, it is replaced below by a random
        // UUID that is also written back into params, so later tracing of the same bundle carries
        // the id that went into the headers.
        String traceId = params.getString("traceId");
        if (Utils.isBundleValueEmpty(params, "traceId")) {
            traceId = UUID.randomUUID().toString();
            params.putString("traceId", traceId);
        }
        HttpGreyRolloutCtrl.buildRequestHeaders(commonHeaders, traceId);
        Log.info(TAG, "setCommonHeaderParams at baseApi ");
    }

    /**
     * Plain GET against the configured base URL with str appended as is, so str must carry its own
     * separator and query string. Timeouts come from SdkInitConfig. Every failure is rethrown
     * unchecked, including a NullPointerException when no ApiConfig exists for getApiType and the
     * IOException that getInputStream raises for error statuses.
     */
    public String httpGet(String str) {
        try {
            String url = com.sq.api.ApiManager.getInstance().getApiConfig(getApiType()).getBaseUrl() + str;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(SdkInitConfig.getConfigItem().httpReadTimeout);
            conn.setConnectTimeout(SdkInitConfig.getConfigItem().httpTimeout);
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                return readStream(is);
            } finally {
                if (is != null) {
                    is.close();
                }
                conn.disconnect();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads line by line and concatenates the lines with no separator, so line breaks are dropped:
     * "a\nb" yields "ab". Closes the stream and both readers itself, printing any close failure
     * instead of failing. Read errors are rethrown unchecked.
     */
    public static String readStream(InputStream is) {
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String result = "";
            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                isr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Strips both region-id keys from params. A key that is absent is left alone, so calling this
     * twice is harmless.
     */
    public void removeRegionIds(Bundle params) {
        if (params.containsKey("fkVizExtCloudRegionIds")) {
            params.remove("fkVizExtCloudRegionIds");
        }
        if (params.containsKey("cloudRegionIds")) {
            params.remove("cloudRegionIds");
        }
    }

    /**
     * Serializes the whole bundle to JSON as the request body. Use the three-argument form when
     * the body must differ from the bundle that is traced.
     */
    public HttpResponse requestApi(String reqPath, Bundle params) {
        String httpParams = BundleUtil.toJson(params);
        return requestApi(reqPath, params, httpParams);
    }

    /**
     * Returns null, after tracing status -1, when no ApiConfig is registered for getApiType.
     * Otherwise it returns the response as received, possibly null or with an error status, so
     * callers must run checkResponse themselves.
     */
    public HttpResponse requestApi(String reqPath, Bundle params, String httpParams) {
        RequestExecutor request = new RequestExecutor.Builder().path(reqPath).body(httpParams).build();
        ApiConfig apiConfig = com.sq.api.ApiManager.getInstance().getApiConfig(getApiType());
        if (apiConfig == null) {
            TraceReporter.getInstance().traceApiError(params, -1, "http apiConfig is null", reqPath, httpParams);
            return null;
        }
        HttpResponse httpResponse = request.execute(apiConfig);
        if (httpResponse != null) {
            // Grey-rollout headers are saved before tracing, so they are stored even if the body
            // turns out to hold an error code.
            HttpGreyRolloutCtrl.saveResponseHeaders(httpResponse.getHeaders());
        }
        traceResponse(reqPath, httpResponse, params, httpParams);
        return httpResponse;
    }

    /**
     * Fires the request without waiting and always returns true. The result only reaches callback.
     * The wrapper saves the grey-rollout headers, logging rather than propagating any failure,
     * then invokes callback, then traces. A callback that throws therefore skips the trace.
     */
    public boolean requestAsync(final String str, Bundle bundle, ResponseCallback callback) {
        final String p = BundleUtil.toJson(bundle);
        RequestSender.send(com.sq.api.ApiManager.getInstance().getApiConfig(getApiType()), str, p, new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null) {
                        HttpGreyRolloutCtrl.saveResponseHeaders(httpResponse.getHeaders());
                    }
                } catch (Exception e) {
                    Log.info(BaseApiRequest.TAG, "setResponseGreyRollout error" + e.getMessage());
                }
                if (callback != null) {
                    callback.onResponse(httpResponse);
                }
                traceResponse(str, httpResponse, bundle, p);
            }
        });
        return true;
    }

    /**
     * Returns the top-level boolean "data" field. A missing field, a value that is not a boolean,
     * or unparseable JSON all yield false: {"data":true} gives true, {"data":"x"} gives false.
     */
    public boolean checkBoolResult(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Log.info(TAG, "========checkBoolDataResult=========" + jsonObject);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts only a non-null response with status 200 and a non-empty body, and throws in every
     * other case. The checks run in order: null or -1 gives AcsPlayerException 5021100; 401, 404
     * and 429 each give a ForceCloseException with its own code and the URL plus body as detail;
     * any other non-200 gives 5021101; an empty body gives 5021102.
     */
    public static void checkResponse(HttpResponse httpResponse) {
        try {
            if (httpResponse == null || -1 == httpResponse.getStatusCode()) {
                throw new AcsPlayerException(5021100,
                        Utils.getLocalizedString(String.valueOf(5021100), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_fail)),
                        "", httpResponse != null ? String.valueOf(httpResponse.getStatusCode()) : "-1");
            }
            int statusCode = httpResponse.getStatusCode();
            String content = httpResponse.getBodyByteString();
            Log.info(TAG, " checkRespStartStreamingResult statusCode  " + statusCode);
            if (401 == statusCode) {
                String error = httpResponse.getUrl() + ", " + httpResponse.getBodyByteString();
                throw new ForceCloseException(5021002,
                        Utils.getLocalizedString(String.valueOf(502401), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_invalid_token_401)),
                        String.valueOf(statusCode), "", error);
            }
            if (404 == statusCode) {
                String error = httpResponse.getUrl() + ", " + httpResponse.getBodyByteString();
                throw new ForceCloseException(5021000,
                        Utils.getLocalizedString(String.valueOf(5021000), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_invalid_request)),
                        String.valueOf(statusCode), "", error);
            }
            if (429 == statusCode) {
                String error = httpResponse.getUrl() + ", " + httpResponse.getBodyByteString();
                throw new ForceCloseException(5021110,
                        Utils.getLocalizedString(String.valueOf(5021110), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_limiting)),
                        String.valueOf(statusCode), "", error);
            }
            if (200 != statusCode) {
                // A 503 shows the limiting text. Any other status shows the error text, a line
                // break, the status label and the number, so a 500 ends with "500".
                String errorMessage = 503 == statusCode ? com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_limiting) :
                        com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_connect_error) + '\n' + com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_ui_append_status_code) + statusCode;
                throw new AcsPlayerException(5021101,
                        Utils.getLocalizedString(String.valueOf(5021101), errorMessage), "", String.valueOf(statusCode));
            }
            if (TextUtils.isEmpty(content)) {
                throw new AcsPlayerException(5021102,
                        Utils.getLocalizedString(String.valueOf(5021102), com.cylara.utils.StreamSdkQ.StreamSdkQ().getString(R.string.streamsdk_dialog_empty_content)),
                        "", String.valueOf(statusCode));
            }
        } catch (Throwable t) {
            // Only rethrows, so callers receive the exceptions above exactly as thrown.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reports to TraceReporter in three cases: a null response, with status -1 plus the request
     * URL and body; a non-200 status, with the response error or a default message; and a 200
     * whose JSON body has a non-empty code other than "1". A 200 with an empty body, no code, or
     * code "1" is not reported. Parse errors are printed and swallowed, so tracing never breaks a
     * request.
     */
    private void traceResponse(String url, HttpResponse response, Bundle reqParam, String bodyJson) {
        try {
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    String resp = response.getBodyByteString();
                    if (!TextUtils.isEmpty(resp)) {
                        JSONObject jsonObject = new JSONObject(resp);
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
                            String errMsg = jsonObject.optString("message");
                            Log.error(TAG, "traceReqApiErr code " + code + " msg " + errMsg);
                            String httpInfo = BaseElkTracer.responseToJson(response);
                            TraceReporter.getInstance().traceApiError(reqParam,
                                    response.getStatusCode(), jsonObject.optString("message"), response.getUrl(), httpInfo);
                        }
                    }
                } else {
                    String httpInfo = BaseElkTracer.responseToJson(response);
                    TraceReporter.getInstance().traceApiError(reqParam, response.getStatusCode(),
                            response.getError() != null ? response.getError().toString() : "request http api failed", response.getUrl(), httpInfo);
                }
            } else {
                TraceReporter.getInstance().traceApiError(reqParam, -1, "httpResponse is null", url, bodyJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a listener, sends asynchronously and returns "" at once. Without one, it blocks, runs
     * checkResponse, which throws on any failure, and returns the body.
     */
    public String requestBody(Bundle args, ResponseCallback listener, String path) {
        if (listener != null) {
            requestAsync(path, args, listener);
            return "";
        } else {
            HttpResponse response = requestApi(path, args);
            BaseApiRequest.checkResponse(response);
            return response.getBodyByteString();
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
