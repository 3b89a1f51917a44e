package com.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开网页(论坛、商城、网页客服)
 */
public class WebShowManager {

    private static WebShowManager instance;

    public static synchronized WebShowManager getInstance() {
        if (instance == null) {
            instance = new WebShowManager();
        }
        return instance;
    }

    /**
     * 带上游戏和角色信息打开论坛页
     */
    public void openStoreActivities(Activity activity, String url, String appid, String roleId, String channel,
                                    String roleName, String serverId, String serverName) {
        open(activity, Uri.parse(url).buildUpon().appendQueryParameter("appid", appid)
                .appendQueryParameter("role_id", roleId).appendQueryParameter("channel", channel)
                .appendQueryParameter("role_name", roleName).appendQueryParameter("server_id", serverId)
                .appendQueryParameter("server_name", serverName).build().toString());
    }

    public void open(Activity activity, String url) {
        activity.startActivity(new Intent(activity, WebShowActivity.class).putExtra(WebShowActivity.EXTRA_URL, url));
    }
}
