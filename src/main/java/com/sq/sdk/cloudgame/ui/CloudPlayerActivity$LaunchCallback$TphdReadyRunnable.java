package com.sq.sdk.cloudgame.ui;

import android.view.View;

import com.google.gson.Gson;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.live.bean.MemberBean;

import org.json.JSONObject;

//先回调onTphdReady，再回调onImMessage消息
public class CloudPlayerActivity$LaunchCallback$TphdReadyRunnable implements Runnable {
    public final CloudPlayerActivity$LaunchCallback owner;
    public final String defaultPayload;

    public CloudPlayerActivity$LaunchCallback$TphdReadyRunnable(CloudPlayerActivity$LaunchCallback owner, String defaultPayload) {
        this.owner = owner;
        this.defaultPayload = defaultPayload;
    }

    @Override
    public void run() {
        if (!owner.activity.tphdReadyNotified) {
            if (owner.activity.tphdControlBar.ready) {
                String payload = defaultPayload;
                try {
                    JSONObject object = new JSONObject();
                    object.put("shareUrl", CloudPlayerActivity.getShareUrl(owner.activity));
                    MemberBean bean = owner.activity.tphdControlBar.getNewUser();
                    //取到用户信息时，向游戏返回用户信息
                    if (bean != null) {
                        object.put("id", bean.getId());
                        object.put("uid", bean.getUid());
                        object.put("token", bean.getToken());
                        object.put("admin", bean.isAdmin());
                    }
                    payload = object.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                owner.activity.dispatchEvent("onTphdReady", owner.activity.tphdControlBar.ready ? 1 : 0, payload, owner.activity.sdkCallback);
            }
            CloudPlayerActivity.setTphdReadyNotified(owner.activity, true);
        }

        //TPHD初始化结束,回调游戏发送消息,无论是否获得用户信息都回调
        if (owner.activity.tphdControlBar.ready) {
            try {
                String newUserStr = new Gson().toJson(owner.activity.tphdControlBar.getNewUser());
                Log.i(owner.activity.TAG, "ACTION_IM_MESSAGE new user " + newUserStr);
                owner.activity.dispatchEvent("onImMessage", owner.activity.tphdControlBar.ready ? 1 : 0, newUserStr, owner.activity.sdkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (owner.activity.tphdControlBar != null && owner.activity.controlPanel != null) {
            //主设备且控制栏可见时显示分享按钮,否则隐藏
            owner.activity.controlPanel.setMasterUserAllowTphdShareBtn(owner.activity.tphdControlBar.isMaster() && owner.activity.tphdControlBar.getVisibility() == View.VISIBLE);
        }
    }
}
