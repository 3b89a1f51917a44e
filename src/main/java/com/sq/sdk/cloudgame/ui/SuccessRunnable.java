/*
 * Applies the post-launch state once the cloud phone has started successfully. It removes the
 * loading UI and seeds a default quality level when none has been saved. It then marks the
 * activity as launched and bound, hides the float panel and notifies the launch. When a launch
 * config is present, it also requests the TelriBex classification for the device.
 */
package com.sq.sdk.cloudgame.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ICloudSdkApi;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;

/**
 * 启动成功后更新各个组件状态
 */
public class SuccessRunnable implements Runnable {
    public final CloudPlayerSdkCallback owner;
    public final StartConfig launchConfig;

    public SuccessRunnable(CloudPlayerSdkCallback owner, StartConfig config) {
        this.owner = owner;
        this.launchConfig = config;
    }

    @Override
    public void run() {

        Log.d(owner.playerActivity.logTag, "cb onSuccess finish loading");
        owner.playerActivity.closeLoadingUI();

        //本地没有保存过清晰度时，使用悬浮菜单配置的清晰度
        StartConfig startConfig = ((CloudSdk)CloudSdk.getInstance()).getStartConfig();
        if(null != startConfig){
            if(null != startConfig.getFloatUIConfig()) {
                ICloudSdkApi.QualityLevel level = startConfig.getFloatUIConfig().qualityLevelCfg;
                Log.i(owner.playerActivity.logTag, "readFloatUIProfileLevelConfig level " + level);

                int historyLevel = SpConst.getTelriBexProfileSelState(owner.playerActivity.getApplicationContext(),
                        startConfig.getUserPhoneId());
                Log.i(owner.playerActivity.logTag, "readFloatUIProfileLevelConfig historyLevel" + historyLevel);
                // A value of -1 means no level has been saved for this phone yet. The configured
                // level's ordinal is then stored, so an ordinal of 2 is saved as 2, and later
                // launches keep the user's choice.
                if (historyLevel == -1 && level != null) {
                    SpConst.putTelriBexProfileSelState(owner.playerActivity.getApplicationContext(),
                            startConfig.getUserPhoneId(),
                            level.ordinal());
                    if (owner.playerActivity.controlPanel != null) {
                        //设置清晰度为配置值
                        owner.playerActivity.controlPanel.selectProfileInDefault();
                    }
                }
            }
        }

        // The launched flag is set only after the loading UI has closed and any default quality
        // has been stored.
        CloudPlayerActivity.setLaunched(owner.playerActivity, true);
        Log.i(owner.playerActivity.logTag, "FirstLaunchProcessId " + CloudPlayerActivity.sInstanceCount);


        //手机启动成功，隐藏操作栏
        owner.playerActivity.hideFloatPanel();
        CloudPlayerActivity.setCallbackBound(owner.playerActivity, true);

        owner.playerActivity.notifyAction("onLaunchSuccess", 0, "start success", null);

        CloudPlayerActivity activity = owner.playerActivity;
        // A null launchConfig skips both the float menu defaults and the classify request, while
        // the launch notification above still goes out.
        if (launchConfig != null) {
            activity.notifyFloatMenuDefault(launchConfig);
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", activity.userPhoneId);
            String deviceId = Utils.getDeviceId(activity.userPhoneId);
            // Without a device id the classify request is skipped and only logged. The float menu
            // defaults have already been applied at this point.
            if (TextUtils.isEmpty(deviceId)) {
                Log.d(activity.logTag, "handleFloatMenuValueOnLaunchSuccess deviceId is empty");
            } else {
                bundle.putString("deviceId", deviceId);
                CloudAppClient.getTelriBexClassify(bundle, new TelriBexClassifyCallback(activity, launchConfig));
            }
        }
    }
}
