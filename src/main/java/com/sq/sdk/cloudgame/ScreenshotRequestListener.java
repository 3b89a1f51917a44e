/*
 * Handles the reply to a screenshot request. A response whose "code" is "1" goes on to
 * ScreenshotManager.execScreenshot with the stored bundle and listener. A transport error, any
 * other code or unparsable JSON ends in respScreenshotFailed instead.
 */
package com.sq.sdk.cloudgame;

import android.os.Bundle;

import com.zallevan.client.api.IRequestListener;

import org.json.JSONObject;

public class ScreenshotRequestListener implements IRequestListener
{
    public final Bundle bundle;
    public final ScreenshotManager manager;
    public final ICloudSdkListener listener;

    public ScreenshotRequestListener(ScreenshotManager manager, Bundle bundle, ICloudSdkListener listener){
        this.manager = manager;
        this.bundle = bundle;
        this.listener = listener;
    }
    @Override
    public void onError(String error)
    {
        Log.d("ScreenshotHelper", "notifyScreenshot failed " + error);
        manager.respScreenshotFailed(listener);
    }

    @Override
    public void onSuccess(String data)
    {
        Log.d("ScreenshotHelper", "notifyScreenshot cb " + data);

        try
        {
            JSONObject object = new JSONObject(data);
            String code = object.optString("code");
            // optString turns a numeric code into text, so both "1" and 1 in the JSON count as
            // success, and a missing code gives "", which fails.
            if (!"1".equals(code))
            {
                Log.d("ScreenshotHelper", "notifyScreenshot failed ");

                manager.respScreenshotFailed(listener);

                return;
            }

            Log.d("ScreenshotHelper", "notifyScreenshot action ");
            manager.execScreenshot(bundle, listener);
        } catch (Exception e)
        {
            e.printStackTrace();
            manager.respScreenshotFailed(listener);
        }
    }


}
