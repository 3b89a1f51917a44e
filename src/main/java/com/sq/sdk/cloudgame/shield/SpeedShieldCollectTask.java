/*
 * Runs a one-shot, opt-in collection of device properties. After a one-second delay it reads the
 * speedshieldCollect flag from the extras, and only when that flag is true does it submit a
 * PropertiesTask to the shared BoxDataCollector's executor. The result comes back later through
 * the callback, which traces it and marks the shared SpeedShieldState as collected.
 */
package com.sq.sdk.cloudgame.shield;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.trace.TraceType;
import com.cylara.utils.Log;

import speedshield.sdk.collect.BoxDataCollector;
import speedshield.sdk.collect.PropertiesCallback;
import speedshield.sdk.collect.PropertiesTask;

public class SpeedShieldCollectTask implements Runnable{

    private static final String TAG = "SpeedShieldCollect";

    /**
     * The callback reads both fields after run has returned. The extras supply the opt-in flag,
     * the userId used for tracing and the trace payload.
     */
    public final SpeedShieldState state;
    public final Bundle extras;
    public SpeedShieldCollectTask(SpeedShieldState state, Bundle extras) {
        this.state = state;
        this.extras = extras;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            Log.info(TAG, "collectBoxData go ..." + extras);
            // A missing key reads as false, so collection is skipped unless the caller opts in.
            boolean isUserSpecifyCollect = extras.getBoolean("speedshieldCollect", false);
            Log.info(TAG, "collectBoxData isUserSpecifyCollect " + isUserSpecifyCollect);
            if(isUserSpecifyCollect){
                BoxDataCollector stargezerProcessor;
                // 懒加载采集器单例
                synchronized (BoxDataCollector.class) {
                    // The class lock makes concurrent tasks share one collector. Without it, two
                    // tasks could both see null, each create a collector, and overwrite the static
                    // field.
                    if (BoxDataCollector.instance == null) {
                        BoxDataCollector.instance = new BoxDataCollector();
                    }
                    stargezerProcessor = BoxDataCollector.instance;
                }
                PropertiesCallback stargeCallback = new PropertiesCallback() {
                    @Override
                    public void onResult(String errorCode, String errorMessage) {
                        Log.info(TAG, "getProperties result errCode " + errorCode + " , message " + errorMessage);
                        int intErrorCode = 0;
                        try {
                            // A non-numeric or null code leaves the value at 0. For example, "abc"
                            // is traced as 0 and "1003" as 1003.
                            intErrorCode = Integer.parseInt(errorCode);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        CloudAppClient.tracerElk(TraceType.SUDUN_COLLECT,
                                "collectBoxData",
                                intErrorCode,
                                errorMessage,
                                extras.getString("userId"),
                                extras);
                        // This runs whatever the error code is, so collected means a result came
                        // back, not that it succeeded.
                        SpeedShieldState.setCollected(state, true);
                    }
                };
                stargezerProcessor.executor.execute(new PropertiesTask(stargeCallback));
            }
        }catch (Exception e){
            // Any exception in this thread is traced with code 0 and not rethrown, including an
            // interrupted sleep.
            Log.info(TAG, "collectBoxData exception " + e.getMessage());
            CloudAppClient.tracerElk(TraceType.SUDUN_COLLECT,
                    "collectBoxData",
                    0,
                    "Exception :: " + e.getMessage(),
                    extras.getString("userId"),
                    extras);
        }

    }
}
