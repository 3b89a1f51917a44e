package com.calvevia.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道配置中 channel_conf 的开关和参数
 */
public class ChannelConf {

    private final JSONObject conf;

    public ChannelConf(JSONObject conf) {
        this.conf = conf;
    }

    public Object optValue(String key) {
        return conf.opt(key);
    }

    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }

    public boolean isShowAnnouncement() {
        return "1".equals(conf.optString("show_announcement"));
    }
}
