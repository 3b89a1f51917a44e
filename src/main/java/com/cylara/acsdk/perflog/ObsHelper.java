/*
 * Uploads a file to object storage in two steps. First it GETs an info endpoint with access-token
 * and device headers to obtain a signed URL and the headers to send with it. Then it PUTs the file
 * to that URL. uploadToObs makes up to three attempts at each step and pauses one second after a
 * null result or a non-200 code. Every request goes through one shared client.
 */
package com.cylara.acsdk.perflog;

import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsAdapter;
import com.cylara.utils.Log;
import com.cylara.utils.RandomUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class ObsHelper {
    /**
     * Shared client with 6000 ms applied to connect, read and write each.
     */
    public static final OkHttpClient HTTP_CLIENT = buildClient(6000);

    public static OkHttpClient buildClient(int timeout) {
        // Redirects and automatic connection retries are off, so each call is a single attempt and
        // all retrying is counted by uploadToObs.
        return new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).followRedirects(false).retryOnConnectionFailure(false).cache(null).build();
    }

    public static boolean isValidUploadInfo(JSONObject uploadInfo) {
        // Checks only that both keys exist, not their types; uploadFile later reads signedUrl as a
        // string and headers as an object.
        return uploadInfo != null && uploadInfo.has("signedUrl") && uploadInfo.has("headers");
    }

    /**
     * SneakyThrows lets checked exceptions such as JSONException escape undeclared, and
     * uploadToObs catches them as Exception. A non-OK status returns null.
     */
    @SneakyThrows
    public static JSONObject fetchUploadInfo(String infoUrl, String accessToken, String objPath) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ACCESS_TOKEN", accessToken);
        headers.put("os", "android");
        HashMap<String, String> params = new HashMap<>();
        params.put("objectPath", objPath);
        String boxId = AcsAdapter.getBoxId();
        // Without a box id, a random 6-character id is sent only as the phone_id header, and the
        // deviceId parameter is left out.
        if (TextUtils.isEmpty(boxId)) {
            boxId = RandomUtils.randomString(6);
        } else {
            params.put("deviceId", boxId);
        }
        headers.put("phone_id", boxId);
        com.cylara.https.HttpRequest res = com.cylara.https.HttpRequest.get(infoUrl, headers, params);
        if (res.isHttpOk()) {
            return new JSONObject(res.responseBody);
        }
        return null;
    }

    @SneakyThrows
    public static JSONObject uploadFile(JSONObject uploadInfo, File file) {
        Request.Builder builder = new Request.Builder().url(uploadInfo.getString("signedUrl"));
        JSONObject objHeaders = uploadInfo.getJSONObject("headers");
        // Each key in the headers object becomes a request header with its string value, so the
        // PUT carries exactly the headers the info service issued.
        Iterator<String> names = objHeaders.keys();
        while (names.hasNext()) {
            String name = names.next();
            builder.header(name, objHeaders.getString(name));
        }
        // The file is sent as the PUT body with a text/plain type whatever its content.
        Request request = builder.put(RequestBody.create(MediaType.parse("text/plain"), file)).build();
        Response response = HTTP_CLIENT.newCall(request).execute();
        try {
            if (response.body() != null) {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    // The status is added to the parsed body; an empty body yields an object with
                    // rspCode alone, and a non-JSON body throws.
                    return new JSONObject(body).put("rspCode", response.code());
                }
            }
            return new JSONObject().put("rspCode", response.code());
        } finally {
            // Closes the response on every path so its connection is released.
            response.close();
        }
    }

    public static boolean uploadToObs(String infoUrl, String accessToken, String objPath, File file) {
        int uploadRetry = 3;
        JSONObject uploadInfo = null;
        int getInfoRetry = 3;
        // The count is checked before each attempt. Starting from 3, attempts run at 3, 2 and 1,
        // and the loop stops at 0, giving at most three fetches.
        while (true) {
            int nextInfoRetry = getInfoRetry - 1;
            if (getInfoRetry <= 0) {
                break;
            }
            try {
                uploadInfo = fetchUploadInfo(infoUrl, accessToken, objPath);
                if (uploadInfo != null) {
                    // On success the signed URL and headers are read from the nested "data"
                    // object.
                    uploadInfo = uploadInfo.getJSONObject("data");
                    getInfoRetry = nextInfoRetry;
                    break;
                }
                // The pause follows only a null result; an exception moves straight to the next
                // attempt.
                Thread.sleep(1000);
                getInfoRetry = nextInfoRetry;
            } catch (Exception e) {
                Log.error("OBSHelper", e.toString());
                e.printStackTrace();
                getInfoRetry = nextInfoRetry;
            }
        }
        // Gives up without uploading when every fetch failed or the data lacks signedUrl or
        // headers.
        if (!isValidUploadInfo(uploadInfo)) {
            return false;
        }
        while (true) {
            int nextUploadRetry = uploadRetry - 1;
            if (uploadRetry <= 0) {
                return false;
            }
            try {
                JSONObject result = uploadFile(uploadInfo, file);
                // Only exactly 200 counts; a code such as 204 still uses up a retry and waits a
                // second.
                if (result == null || 200 != result.getInt("rspCode")) {
                    Thread.sleep(1000);
                    uploadRetry = nextUploadRetry;
                } else {
                    return true;
                }
            } catch (Exception e) {
                Log.error("OBSHelper", e.toString());
                e.printStackTrace();
                uploadRetry = nextUploadRetry;
            }
        }
    }
}
