package com.sq.sdk.cloudgame.ui;

import android.view.View;

import com.google.gson.Gson;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.live.bean.MemberBean;

import org.json.JSONObject;

//先回调onTphdReady，再回调onImMessage消息
public class RoomInfoRunnable implements Runnable {
    public final CloudPlayerSdkCallback owner;
    public final String defaultPayload;

    public RoomInfoRunnable(CloudPlayerSdkCallback owner, String defaultPayload) {
        this.owner = owner;
        this.defaultPayload = defaultPayload;
    }

    @Override
    public void run() {
        if (!owner.playerActivity.tphdReadyNotified) {
            if (owner.playerActivity.tphdControlBar.ready) {
                String payload = defaultPayload;
                try {
                    JSONObject object = new JSONObject();
                    object.put("shareUrl", CloudPlayerActivity.buildShareUrl(owner.playerActivity));
                    MemberBean bean = owner.playerActivity.tphdControlBar.getNewUser();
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
                owner.playerActivity.notifyAction("onTphdReady", owner.playerActivity.tphdControlBar.ready ? 1 : 0, payload, null);
                CloudPlayerActivity.setTphdReadyNotified(owner.playerActivity, true);
            }
        }

        //TPHD初始化结束,回调游戏发送消息,无论是否获得用户信息都回调
        if (owner.playerActivity.tphdControlBar.ready) {
            try {
                String newUserStr = new Gson().toJson(owner.playerActivity.tphdControlBar.getNewUser());
                Log.i(owner.playerActivity.logTag, "ACTION_IM_MESSAGE new user " + newUserStr);
                owner.playerActivity.notifyAction("onImMessage", owner.playerActivity.tphdControlBar.ready ? 1 : 0, newUserStr, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (owner.playerActivity.tphdControlBar != null && owner.playerActivity.controlPanel != null) {
            //主设备且控制栏可见时显示分享按钮,否则隐藏
            owner.playerActivity.controlPanel.setMasterUserAllowTphdShareBtn(owner.playerActivity.tphdControlBar.isMasterUser() && owner.playerActivity.tphdControlBar.getVisibility() == View.VISIBLE);
        }
    }
}
