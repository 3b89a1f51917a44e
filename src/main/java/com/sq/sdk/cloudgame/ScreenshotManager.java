/*
 * Drives periodic screenshots of cloud devices by building a JSON request that lists devices with
 * cached addresses and handing it to CloudAppClient, either to connect afresh or to update an
 * existing session. execScreenshot reads its parameters from a Bundle and calls startScreenshot.
 * On success it records the pending device and schedules message 5501 thirty seconds later; on
 * failure respScreenshotFailed notifies the listener and clears that state. connectCombinedDevices
 * requests addresses for devices that lack a cached IP or license. connectInAppStart then
 * reconnects on a background thread after a delay that grows with the number of those requests.
 * One shared instance is exposed through Holder.
 */
package com.sq.sdk.cloudgame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.utils.SpUtils;
import com.sq.sdk.cloudgame.callback.ScreenshotHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScreenshotManager implements Handler.Callback
{

    /**
     * 截屏文件路径
     */
    public static String screenshotDir;
    /**
     * 当前user phone ID 列表
     */
    public volatile List<String> userPhoneIdList;
    /**
     * 当前连接 user phone ID
     */
    public String pendingUserPhoneId;
    /**
     * 默认刷新截屏间隔时间
     */
    public int defaultInterval = 60;
    /**
     * 标记是否正在执行连接接口
     */
    public boolean connecting = false;
    /**
     * The owner must assign this; while it is null, the 30-second 5501 timeout is neither
     * scheduled nor cancelled.
     */
    public Handler handler;
    /**
     * Cleared by the 5501 timeout, by setRefreshInterval and by respScreenshotFailed.
     */
    public ICloudSdkListener listener;

    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 5501)
        {
            if (listener != null)
            {
                Log.d("ScreenshotHelper", "screenshot refresh manual reset");

                listener = null;
            }
        }

        return false;
    }

    public void setRefreshInterval(int screenshotInterval)
    {
        listener = null;
        if (screenshotInterval > 0)
        {
            defaultInterval = screenshotInterval;
        }
    }

    public boolean startScreenshot(boolean isRefresh, String userId, String accessToken, int screenshotInterval, double compressRatio, int qualityRatio)
    {
        Log.i("ScreenshotHelper", "==== startWsScreenshot begin ===== ");

        // Posted rather than run inline, so the directory is created later on the main thread, not
        // before this method goes on.
        new Handler(Looper.getMainLooper()).post(new ScreenshotDirCreator(this));

        Map<String, String> cacheMap = SpUtils.getUserPhoneInfoMap();
        if (null == cacheMap || cacheMap.size() == 0)
        {
            Log.d("ScreenshotHelper", "  startWsScreenshot line799 return");
            return false;
        }

        try
        {
            // Blocks the caller for 100 ms; an interruption is caught by the general catch below
            // and makes the method return false.
            Thread.sleep(100);

            Log.i("ScreenshotHelper", "startWsScreenshot start connect ");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("token", accessToken);
            // Zero or negative inputs fall back to defaults: values absent from the bundle arrive
            // as 0.0 and 0 and become 0.5 and 100.
            jsonObject.put("compressRatio", compressRatio <= 0 ? 0.5 : compressRatio);
            jsonObject.put("quality", qualityRatio <= 0 ? 100 : qualityRatio);

            JSONArray deviceArray = new JSONArray();
            // execScreenshot passes the bundle's userPhoneId in this parameter. When it is empty,
            // every cached device that passes the userPhoneIdList filter is included; otherwise
            // only that one id is included, and only if SpUtils knows it.
            if (TextUtils.isEmpty(userId))
            {
                Log.i("ScreenshotHelper", "startWsScreenshot read cache size = " + cacheMap.size() + ", mCurUserPhoneIdList " + userPhoneIdList);
                if (userPhoneIdList != null)
                {
                    Log.d("ScreenshotHelper", "startWsScreenshot mCurUserPhoneIdList size = " + userPhoneIdList.size());
                }
                for (Map.Entry<String, String> userPhoneIdEntry : cacheMap.entrySet())
                {
                    //过滤出user phone
                    boolean existed = false;
                    // Only the map's values are used as device ids; entries with an empty value
                    // are skipped with a warning.
                    if (TextUtils.isEmpty(userPhoneIdEntry.getValue()))
                    {
                        Log.w("ScreenshotHelper", "Not userPhoneId list data ...");
                    } else if (userPhoneIdList != null && userPhoneIdList.size() > 0)
                    {
                        for (String id : userPhoneIdList)
                        {
                            if (userPhoneIdEntry.getValue().equals(id))
                            {
                                existed = true;
                                break;
                            }
                        }
                    }

                    if (existed)
                    {
                        JSONObject deviceJson = new JSONObject();
                        deviceJson.put("userPhoneId", userPhoneIdEntry.getValue());
                        deviceJson.put("screenshotPath", screenshotDir + "/" + userPhoneIdEntry.getValue() + ".png");
                        deviceJson.put("address", SpUtils.getIP(userPhoneIdEntry.getValue()));
                        deviceJson.put("aport", SpUtils.getPort(userPhoneIdEntry.getValue()));
                        deviceJson.put("deviceId", SpUtils.getBoxId(userPhoneIdEntry.getValue()));
                        deviceArray.put(deviceJson);
                    }
                }
            } else
            {
                if (SpUtils.isExistUserId(userId))
                {
                    JSONObject deviceJson = new JSONObject();
                    deviceJson.put("userPhoneId", userId);
                    deviceJson.put("screenshotPath", screenshotDir + "/" + userId + ".png");
                    deviceJson.put("address", SpUtils.getIP(userId));
                    deviceJson.put("aport", SpUtils.getPort(userId));
                    deviceJson.put("deviceId", SpUtils.getBoxId(userId));
                    deviceArray.put(deviceJson);
                }
            }
            jsonObject.put("devices", deviceArray);

            Log.i("ScreenshotHelper", "startWsScreenshot isRefresh " + isRefresh + ", interval " + screenshotInterval);
            // 只记录设备列表，不把 token 写进日志
            Log.i("ScreenshotHelper", "startWsScreenshot connectDevices " + deviceArray.toString());

            // Converts seconds to milliseconds and treats 0 as 60 s, so 30 becomes 30000 and 0
            // becomes 60000.
            ScreenshotHistory.intervalMs = (screenshotInterval == 0 ? 60 : screenshotInterval) * 1000;
            // A refresh updates the running session. A fresh connect first empties the
            // connected-device cache, so devices from an earlier session are not counted as
            // connected.
            if (isRefresh)
            {
                CloudAppClient.updateScreenShot(false, jsonObject, screenshotInterval != 0 ? screenshotInterval : 60, userId);
            } else
            {
                ScreenshotHistory.connectedDevices.clear(); //每次连接前清空已连接缓存
                CloudAppClient.connectDevices(jsonObject, screenshotInterval != 0 ? screenshotInterval : 60);
            }

            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public final void execScreenshot(Bundle bundle, ICloudSdkListener listener)
    {
        String accessToken = bundle.getString("accessToken");
        String userPhoneId = bundle.getString("userPhoneId");
        String userId = bundle.getString("userId");
        int[] resolution = bundle.getIntArray("screenshot_resolution");
        // getInt returns 0 for a missing key, and 0 is replaced by defaultInterval, which is 60
        // unless changed.
        int screenshotInterval = bundle.getInt("screenshotInterval");
        double compressRatio = bundle.getDouble("compressRatio");
        int qualityRatio = bundle.getInt("quality");

        //间隔为0时使用默认间隔
        if (screenshotInterval == 0)
        {
            screenshotInterval = defaultInterval;
        }

        // The call counts as a refresh when CloudSdk already holds a start config; otherwise it
        // opens new connections.
        boolean isRefresh = ((CloudSdk) CloudSdk.getInstance()).getStartConfig() != null;
        boolean admitStatus = startScreenshot(isRefresh, userPhoneId, accessToken, screenshotInterval, compressRatio, qualityRatio);

        Log.d("ScreenshotHelper", "toExecScreenShot interval = " + screenshotInterval + ", " + admitStatus);

        if (admitStatus)
        {
            this.pendingUserPhoneId = userPhoneId;
            if (handler != null)
            {
                // Fires after 30000 ms and is handled by handleMessage, which drops the stored
                // listener.
                handler.sendEmptyMessageDelayed(5501, 30 * 1000);
            }
        } else
        {
            respScreenshotFailed(listener);
        }
    }

    public final void respScreenshotFailed(ICloudSdkListener listener)
    {
        Log.d("ScreenshotHelper", "respScreenshotFailed ");

        if (null != listener)
        {
            listener.onMessage(400, "未获取到当前云机信息，请检查云机已在运行中！");
        }

        if (handler != null)
        {
            handler.removeMessages(5501);
        }

        this.listener = null;
        this.pendingUserPhoneId = null;
    }

    public void connectCombinedDevices(Bundle bundle, List<ScreenshotDevice> i_deviceList)
    {
        if (bundle == null || i_deviceList == null || i_deviceList.size() == 0)
        {
            return;
        }
        List<String> userPhoneIdList1 = new ArrayList<>(i_deviceList.size());
        int size = 0;
        for (ScreenshotDevice screenshotDevice : i_deviceList)
        {
            userPhoneIdList1.add(screenshotDevice.userPhoneId);
            if (TextUtils.isEmpty(SpUtils.getIP(screenshotDevice.userPhoneId)) || !CloudAppClient.checkIsHasLicenseCache(screenshotDevice.userPhoneId))
            {
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isPlatformCpc", SPlatform.PlatformType.CPC == screenshotDevice.platform);
                bundle2.putString("userPhoneId", screenshotDevice.userPhoneId);
                bundle2.putString("accessToken", screenshotDevice.tempToken);
                bundle2.putString("secretKey", screenshotDevice.tempSecret);
                bundle2.putString("userId", screenshotDevice.userId);
                // Nothing here waits for the reply; the only wait before reconnecting is the delay
                // computed in connectInAppStart.
                CloudAppClient.requestUserPhoneIp(bundle2, null);
                ++size;
            } else
            {
                Log.d("ScreenshotHelper", "connectWsLineScreenshotCombinedDevices has existed continue");
            }
        }

        // Under group control the existing userPhoneIdList is left unchanged, so the
        // startScreenshot filter keeps its earlier devices.
        boolean groupControl = bundle.getBoolean("groupControl", false);
        if (!groupControl)
        {
            userPhoneIdList = userPhoneIdList1;
        }

        connectInAppStart(size, bundle, userPhoneIdList1);
    }

    public final void connectInAppStart(int requestCount, Bundle bundle, List<String> userPhoneIdList1)
    {
        Log.d("ScreenshotHelper", "toConnectWsScreenshotInAppStart requestCount " + requestCount);
        if (!connecting)
        {
            int delay = requestCount * 500;
            connecting = true;
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(delay);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    CloudAppClient.connectWsScreenshotAppRestart(bundle, userPhoneIdList1);
                    connecting = false;
                }
            };

            (new Thread(runnable)).start();
        }

    }

    /**
     * Lazy holder: INSTANCE is built on first access to Holder, and the JVM's class initialisation
     * makes that happen once.
     */
    public static class Holder
    {
        public static final ScreenshotManager INSTANCE = new ScreenshotManager();
    }

}
