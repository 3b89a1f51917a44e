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
public class CloudPlayerActivity$LaunchCallback$LaunchSuccessRunnable implements Runnable {
    public final CloudPlayerActivity$LaunchCallback owner;
    public final StartConfig launchConfig;

    public CloudPlayerActivity$LaunchCallback$LaunchSuccessRunnable(CloudPlayerActivity$LaunchCallback owner, StartConfig config) {
        this.owner = owner;
        this.launchConfig = config;
    }

    @Override
    public void run() {

        Log.d(owner.activity.TAG, "cb onSuccess finish loading");
        owner.activity.hideLoading();

        //本地没有保存过清晰度时，使用悬浮菜单配置的清晰度
        StartConfig startConfig = ((CloudSdk)CloudSdk.getInstance()).getStartConfig();
        if(null != startConfig){
            if(null != startConfig.getFloatUIConfig()) {
                ICloudSdkApi.QualityLevel level = startConfig.getFloatUIConfig().qualityLevelCfg;
                Log.i(owner.activity.TAG, "readFloatUIProfileLevelConfig level " + level);

                int historyLevel = SpConst.getTelriBexProfileSelState(owner.activity.getApplicationContext(),
                        startConfig.getUserPhoneId());
                Log.i(owner.activity.TAG, "readFloatUIProfileLevelConfig historyLevel" + historyLevel);
                if (historyLevel == -1 && level != null) {
                    SpConst.putTelriBexProfileSelState(owner.activity.getApplicationContext(),
                            startConfig.getUserPhoneId(),
                            level.ordinal());
                    if (owner.activity.controlPanel != null) {
                        //设置清晰度为配置值
                        owner.activity.controlPanel.applyProfileLevel();
                    }
                }
            }
        }

        CloudPlayerActivity.setLaunchSuccess(owner.activity, true);
        Log.i(owner.activity.TAG, "FirstLaunchProcessId " + CloudPlayerActivity.sInstanceCount);


        //手机启动成功，隐藏操作栏
        owner.activity.hideControlBar();
        CloudPlayerActivity.setConnected(owner.activity, true);

        owner.activity.dispatchEvent("onLaunchSuccess", 0, "start success", owner.activity.sdkCallback);

        CloudPlayerActivity activity = owner.activity;
        if (launchConfig != null) {
            activity.applyStartConfig(launchConfig);
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", activity.userPhoneId);
            String deviceId = Utils.getDeviceId(activity.userPhoneId);
            if (TextUtils.isEmpty(deviceId)) {
                Log.d(activity.TAG, "handleFloatMenuValueOnLaunchSuccess deviceId is empty");
            } else {
                bundle.putString("deviceId", deviceId);
                CloudAppClient.getTelriBexClassify(bundle, new TelriBexClassifyListener(activity, launchConfig));
            }
        }
    }
}
