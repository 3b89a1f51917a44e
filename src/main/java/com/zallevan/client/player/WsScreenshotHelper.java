/*
 * Starts screenshot heartbeat connections to locally known cloud phones by building one JSON
 * request and passing it, with a polling interval, to CloudAppClient.connectDevices. The caller's
 * Bundle supplies the token, compression, quality, interval and group-control options. The stored
 * phone-info map supplies the phone ids, which a given list can narrow, and SpUtils gives the IP,
 * port and box id for each id. Reading the map and connecting run under one lock, and the interval
 * field keeps its value between calls.
 */
package com.zallevan.client.player;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 获取本地ip的截图心跳
 */
public final class WsScreenshotHelper {

    /**
     * Interval handed to connectDevices. It starts at 60 and is replaced by setScreenshotInterval
     * or by a positive screenshotInterval in the params; the last value is kept for later calls.
     */
    public int screenshotInterval = 60;
    /**
     * Serializes reading the phone map and sending the connect request across concurrent starts.
     */
    public final Object lock = new Object();

    public static final class Holder {
        public static final WsScreenshotHelper INSTANCE = new WsScreenshotHelper();

        public static WsScreenshotHelper getInstance() {
            return INSTANCE;
        }
    }

    public static WsScreenshotHelper getInstance() {
        return Holder.getInstance();
    }

    public WsScreenshotHelper() {
    }

    public void setScreenshotInterval(int interval) {
        // No range check here, unlike the Bundle path, which accepts only values above zero.
        this.screenshotInterval = interval;
    }

    public void startWsScreenshotConnect(Bundle params) {
        // A null list means no filtering, so every stored phone id is connected.
        startWsScreenshotConnect(params, null);
    }

    public void startWsScreenshotConnect(Bundle params, final List<String> specifyDeviceList) {
        Log.info("WsScreenshotHelper", "startWsScreenshotConnect begin ");
        // 用于后续截图心跳连接
        String accessToken = "";
        // Absent keys leave zero, since the Bundle getters default to 0. detectConnectWs then
        // substitutes 1.0 and 100.
        double compressRatio = 0;
        int quality = 0;
        boolean groupControl = false;
        if (params != null) {
            if (!Utils.isBundleValueEmpty(params, "accessToken")) {
                accessToken = params.getString("accessToken");
            }
            compressRatio = params.getDouble("compressRatio");
            quality = params.getInt("quality");
            // -1 marks an absent key; zero or negative values keep the current interval.
            int internal = params.getInt("screenshotInterval", -1);
            if (internal > 0) {
                screenshotInterval = internal;
            }
            groupControl = params.getBoolean("groupControl", false);
        }
        synchronized (lock) {
            Map<String, String> localIps = SpUtils.getUserPhoneInfoMap();
            Log.info("WsScreenshotHelper", "startWsScreenshotConnect localIps is null ? " + (localIps == null));
            // A null or empty map ends the call without connecting.
            if (localIps != null && localIps.size() > 0) {
                List<String> allUserPhoneIdList = new ArrayList<>(localIps.size());
                for (Map.Entry<String, String> entry : localIps.entrySet()) {
                    // Phone ids are the map values, not the keys. Empty ones are skipped, and
                    // duplicate values stay as separate entries.
                    String userPhoneId = entry.getValue();
                    if (!TextUtils.isEmpty(userPhoneId)) {
                        // An empty list behaves like null and keeps every id.
                        if (specifyDeviceList != null && specifyDeviceList.size() > 0) {
                            if (!specifyDeviceList.contains(userPhoneId)) {
                                Log.info("WsScreenshotHelper", "startWsScreenshotConnect Not found the userPhoneId in specify device list " + userPhoneId);
                                continue;
                            }
                        }
                        allUserPhoneIdList.add(userPhoneId);
                    }
                }
                Log.info("WsScreenshotHelper", "startWsScreenshotConnect " + allUserPhoneIdList.size());
                // No request is sent when filtering leaves nothing.
                if (allUserPhoneIdList.size() > 0) {
                    try {
                        detectConnectWs(allUserPhoneIdList, accessToken, compressRatio, quality, screenshotInterval, groupControl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void detectConnectWs(List<String> userPhoneIds, String accessToken, double compressRatio, int quality, int interval, boolean groupControl) throws JSONException {
        Log.info("WsScreenshotHelper", "detectConnectWs " + userPhoneIds + ", internal " + screenshotInterval);
        String imagePath = null;
        // The screenshot folder is screenshots under the Documents external files dir. It is
        // resolved only when StreamSdkQ() is non-null and the API level is at least KitKat.
        if (com.cylara.utils.StreamSdkQ.StreamSdkQ() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            imagePath = com.cylara.utils.StreamSdkQ.StreamSdkQ().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/screenshots";
        }
        JSONObject data = new JSONObject();
        // A fresh random userId is made on every call, so repeated starts never reuse one.
        data.put("userId", UUID.randomUUID().toString());
        data.put("token", accessToken);
        data.put("compressRatio", compressRatio <= 0 ? 1.0 : compressRatio);  // 图片压缩比例，默认为1.0
        data.put("quality", quality <= 0 ? 100 : quality);         // integer 图片压缩质量，默认100
        JSONArray devices = new JSONArray();
        for (String userPhoneId : userPhoneIds) {
            JSONObject device = new JSONObject();
            device.put("userPhoneId", userPhoneId);
            // Each device writes to its own file named after its phone id; id abc gives
            // .../screenshots/abc.png.
            device.put("screenshotPath", imagePath + "/" + userPhoneId + ".png");
            // Address, port and device id are looked up per phone id through SpUtils.
            device.put("address", SpUtils.getIP(userPhoneId));
            device.put("aport", SpUtils.getPort(userPhoneId));
            device.put("deviceId", SpUtils.getBoxId(userPhoneId));
            devices.put(device);
        }

        data.put("devices", devices);
        data.put("groupControl", groupControl);        // boolean 是否开启分组控制，默认为false
        Log.info("WsScreenshotHelper", "detectConnectWs devices " + devices.toString() + ", groupControl " + groupControl);
        // interval is the screenshotInterval value the caller captured; the log line at the top of
        // this method reads the field directly.
        CloudAppClient.connectDevices(data, interval);
    }

}
