package com.calvevia.sdk.event;

import android.app.Activity;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constant.UrlHome;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.module.ClientInfoWrapper;
import com.calvevia.sdk.utils.CharUtils;
import com.calvevia.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏初始化数据
 */
public class InitEvent {

    public static final String ANNOUNCEMENT = "announcement";

    /**
     * 从服务端取初始化数据(公告等)，保存到本地
     */
    public static void getInitData(Activity activity) {
        Map<String, Object> data = new HashMap<>();
        data.put("appid", Configurationer.getInstance().getGame_appid());
        data.put("channel_id", Configurationer.getInstance().getChannel_id());
        RequestBase request = new RequestBase();
        request.setClientInfo(ClientInfoWrapper.getHeader(activity));
        request.setParams(CharUtils.getSortString(data));
        request.setUrlString(UrlHome.INIT_URL);
        RequestManager.getInstance().excute(new HttpClient(), request, new Response() {
            @Override
            public void onSuccess(int status, String headers, String body) {
                try {
                    ResourceUtils.setStringSP(ANNOUNCEMENT, new JSONObject(body).optString(ANNOUNCEMENT));
                } catch (JSONException e) {
                    Logger.dev().i("init data is not json: " + body);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.dev().i("init data failed " + code + " " + msg);
            }
        });
    }

    /**
     * 检查游戏数据，异常时返回 true
     */
    public static boolean initSdk(Activity activity) {
        Configurationer conf = Configurationer.getInstance();
        return CharUtils.isEmpty(conf.getGame_appid()) || CharUtils.isEmpty(conf.getChannel_id())
                || ChannelSdkManager.getPlugin() == null;
    }
}
