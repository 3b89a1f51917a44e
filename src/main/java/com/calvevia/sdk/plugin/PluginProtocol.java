package com.calvevia.sdk.plugin;

import android.content.Context;
import android.os.Bundle;

import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.OnChannelCallBack;
import com.calvevia.sdk.callback.OnSplashFinishListener;
import com.calvevia.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道插件协议，配置 plugin 指定实现类
 */
public interface PluginProtocol {

    void initActivity(Context context);

    void initActivity(Context context, Bundle bundle);

    void initApplication(Context context);

    void splashAction(Context context);

    /**
     * 闪屏结束后通知游戏
     */
    default void splashAction(Context context, OnSplashFinishListener listener) {
        splashAction(context);
        if (listener != null) listener.onSplashFinish();
    }

    void login(Context context);

    void login(Context context, int type);

    void logout();

    boolean isLogined();

    void accountSwitch(Context context);

    void uploadRole(Map map);

    void onDestory(Context context);

    void onExit(ExitListener exitListener);

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    JSONObject getPayData();

    JSONObject getLoginData();

    void pay(JSONObject json) throws JSONException;

    HashMap<String, Object> geyPayResult();

    HashMap<String, Object> getLoginResult();

    void verifyRealName(RealNameCallBack realNameCallBack);

    void passPayInfo(Map map);

    void ownLogined(JSONObject jsonObject);

    void loginDataCallback(JSONObject jsonObject);

    void channelCallback(OnChannelCallBack onChannelCallBack);
}
