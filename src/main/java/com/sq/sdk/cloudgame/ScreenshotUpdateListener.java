/*
 * Handles the reply to a screenshot update for one device. On code "1" it sends the listener a 200
 * message whose JSON carries action onScreenshotUpdate and the stored path and deviceId. Other
 * codes and parse failures go through respScreenshotFailed. A transport error only forwards its
 * text with code 400 and leaves the manager's state untouched.
 */
package com.sq.sdk.cloudgame;

import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;

public class ScreenshotUpdateListener implements IRequestListener
{
    public final String path;
    public final String deviceId;
    public final ICloudSdkListener listener;
    public final ScreenshotManager manager;

    public ScreenshotUpdateListener(ScreenshotManager manager, String path, String deviceId, ICloudSdkListener listener)
    {
        this.manager = manager;
        this.path = path;
        this.deviceId = deviceId;
        this.listener = listener;
    }

    @Override
    public void onError(String i_sError)
    {
        Log.d("ScreenshotHelper", " ====== notifyScreenshot onError ====== " + i_sError);
        if (null != listener)
        {
            listener.onMessage(400, i_sError);
        }
    }

    @Override
    public void onSuccess(String i_sData)
    {
        Log.d("ScreenshotHelper", " ====== notifyScreenshot onSuccess ====== " + i_sData);

        try
        {
            JSONObject object = new JSONObject(i_sData);
            String code = object.optString("code");
            object.optString("message");

            if (!"1".equals(code))
            {
                Log.d("ScreenshotHelper", "notifyScreenshot failed ");
                manager.respScreenshotFailed(listener);

                return;
            }

            Log.d("ScreenshotHelper", "notifyScreenshot cb ");
            JSONObject resp = new JSONObject();
            JSONObject data = new JSONObject();

            // putOpt leaves out a null path or deviceId, so the payload can lack those keys; if
            // building it fails, the partly filled response is still sent.
            try
            {
                resp.putOpt("action", "onScreenshotUpdate");
                data.putOpt("path", path);
                data.putOpt("deviceId", deviceId);
                resp.putOpt("data", data);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            if (null != listener)
            {
                listener.onMessage(200, resp.toString());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            manager.respScreenshotFailed(listener);
        }
    }
}
