package com.calvevia.sdk.config;

import android.content.Context;

import com.calvevia.sdk.constant.UrlHome;
import com.calvevia.sdk.utils.IOUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道配置：随代码发布的 assets/calvevia_config.json；同名系统属性 calvevia.&lt;key&gt; 可覆盖其中的值
 */
public class Configurationer {

    public static final String CONFIG_FILE = "assets/calvevia_config.json";

    private static Configurationer instance;
    private static ChannelConf channelConf = new ChannelConf(new JSONObject());
    private JSONObject config = new JSONObject();
    private boolean debug;

    public static synchronized Configurationer getInstance() {
        if (instance == null) {
            instance = new Configurationer();
        }
        return instance;
    }

    public void loadConfig(Context context) throws IOException, JSONException {
        JSONObject json = IOUtils.readAssetsJson(context, CONFIG_FILE);
        config = json;
        channelConf = new ChannelConf(json.getJSONObject("channel_conf"));
        debug = Boolean.parseBoolean(setting("debug"));
        UrlHome.setHost(setting("sdk_url"));
    }

    /**
     * 配置值，系统属性 calvevia.&lt;key&gt; 优先
     */
    public String setting(String key) {
        return System.getProperty("calvevia." + key, config.optString(key));
    }

    public static ChannelConf getChannelConf() {
        return channelConf;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getGame_appid() {
        return setting("game_appid");
    }

    public String getSdkchannel() {
        return setting("sdkchannel");
    }

    public String getChannel_id() {
        return setting("channel_id");
    }

    public String getPlugin() {
        return setting("plugin");
    }
}
