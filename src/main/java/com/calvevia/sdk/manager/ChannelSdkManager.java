package com.calvevia.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.calvevia.sdk.ChannelSdkListener;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道插件的管理：创建插件，游戏调用的登录、支付、角色、登出、退出，以及插件结果到游戏的转发
 */
public class ChannelSdkManager {

    private static ChannelSdkManager instance;
    private static PluginProtocol plugin;
    private Activity topContext;

    public static synchronized ChannelSdkManager getInstance() {
        if (instance == null) {
            instance = new ChannelSdkManager();
        }
        return instance;
    }

    public static PluginProtocol getPlugin() {
        return plugin;
    }

    /**
     * 按配置 plugin 创建渠道插件
     */
    public void initPlugin(Context context) {
        String name = Configurationer.getInstance().getPlugin();
        try {
            plugin = (PluginProtocol) Class.forName(name).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin " + name + " can't be created", e);
        }
    }

    public void setTopContext(Activity activity) {
        topContext = activity;
    }

    public Activity getTopContext() {
        return topContext;
    }

    public void login(Context context) {
        plugin.login(context);
    }

    public void pay(JSONObject order) {
        try {
            plugin.pay(order);
        } catch (JSONException e) {
            ChannelListenerContainer.getInstance().onResult(ChannelSdkListener.PAY_ERROR, e.getMessage(), null);
        }
    }

    public void uploadRole(Map<String, Object> role) {
        plugin.uploadRole(role);
    }

    public void logout() {
        plugin.logout();
    }

    public void exit(ExitListener listener) {
        plugin.onExit(listener);
    }

    public void onChannelInit(boolean success) {
        ChannelListenerContainer.getInstance().onResult(success ? ChannelSdkListener.INIT_SUCCESS : ChannelSdkListener.INIT_FAILED,
                success ? "init success" : "init failed", null);
    }

    /**
     * 插件登录结果：1 成功(带上插件的登录数据)，2 失败，3 取消
     */
    public void onChannelLogined(int code, String msg, HashMap<String, Object> params) {
        if (code == 1) {
            HashMap<String, Object> info = params == null ? new HashMap<>() : params;
            JSONObject data = plugin.getLoginData();
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                info.put(key, data.opt(key));
            }
            info.putAll(plugin.getLoginExt());
            ChannelListenerContainer.getInstance().onResult(ChannelSdkListener.LOGIN_SUCCESS, msg, info);
        } else {
            ChannelListenerContainer.getInstance().onResult(code == 3 ? ChannelSdkListener.LOGIN_CANCELED : ChannelSdkListener.LOGIN_FAILD, msg, params);
        }
    }

    /**
     * 插件支付结果：1 成功，2 失败，3 取消
     */
    public void onChannelPay(int code, String msg, HashMap<String, Object> params) {
        int result = code == 1 ? ChannelSdkListener.PAY_SUCCESS : code == 3 ? ChannelSdkListener.PAY_CANCELED : ChannelSdkListener.PAY_FAILD;
        ChannelListenerContainer.getInstance().onResult(result, msg == null ? "pay" : msg, params);
    }
}
