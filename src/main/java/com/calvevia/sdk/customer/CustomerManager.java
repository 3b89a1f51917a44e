package com.calvevia.sdk.customer;

import android.app.Activity;
import android.net.Uri;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constant.UrlHome;
import com.sobot.chat.SobotChat;
import com.web.WebShowManager;

import java.util.HashMap;

/**
 * 智齿客服：原生会话走智齿SDK，网页会话打开客服网页
 */
public class CustomerManager {

    private static CustomerManager instance;
    private final HashMap<String, String> info = new HashMap<>();
    private String systemName = "";

    public static synchronized CustomerManager getInstance() {
        if (instance == null) {
            instance = new CustomerManager();
        }
        return instance;
    }

    /**
     * 会话附带的游戏信息
     */
    public void setMap(HashMap<String, String> map, String systemName) {
        info.clear();
        if (map != null) info.putAll(map);
        this.systemName = systemName == null ? "" : systemName;
    }

    /**
     * 启动原生客服会话，返回会话id
     */
    public String startCustomer(Activity activity, String token, String uid, String name) {
        HashMap<String, String> params = new HashMap<>(info);
        params.put("token", token);
        params.put("uid", uid);
        params.put("name", name);
        params.put("system", systemName);
        return SobotChat.startChat(activity, Configurationer.getInstance().setting("customer_key"), params);
    }

    public String startCustomer(Activity activity) {
        return SobotChat.startChat(activity, Configurationer.getInstance().setting("customer_key"), new HashMap<>(info));
    }

    public void startCustomerWithWeb(Activity activity, String token, String uid, String name) {
        String url = Uri.parse(UrlHome.CUSTOMER_URL).buildUpon()
                .appendQueryParameter("appid", Configurationer.getInstance().getGame_appid())
                .appendQueryParameter("uid", uid).appendQueryParameter("name", name)
                .appendQueryParameter("token", token).build().toString();
        WebShowManager.getInstance().open(activity, url);
    }
}
