/*
 * Gives game code one place to call into the SDK. Each public method forwards to a shared
 * singleton. Role uploads go to MessageManager, the forum page goes to WebShowManager, and
 * trading, voice, guild, role and ad events go to JHSdkFunction. Where a call needs the app id,
 * channel or channel id, the value is read from Configurationer, so callers only pass game-side
 * data. Only initYuyin adds logic of its own: it gates voice setup on a channel config switch.
 */
package com.calvevia;

import android.app.Activity;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.constant.UrlHome;
import com.calvevia.sdk.upload.common.MessageManager;
import com.calvevia.thirdmodule.JHSdkFunction;
import com.calvevia.thirdmodule.trading.TradingCallBack;
import com.web.WebShowManager;
import com.galravex.statistics.SDKConfigure;

import org.json.JSONObject;

/**
 * 用于此sdk封装的cp暴露方法
 */

public class GameFunction {

    /**
     * Lazily created shared instance, set only inside getInstance.
     */
    private static GameFunction instance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static GameFunction getInstance() {
        if (instance == null) {
            synchronized (GameFunction.class) {
                if (instance == null) {
                    instance = new GameFunction();
                }
            }
        }
        return instance;
    }

    public void channelRegister(JSONObject extras) {
        // Type 0 marks a registration upload. channelRealInformation sends the same data with type
        // 1.
        MessageManager.getInstance().uploadRole(extras, 0);
        SDKConfigure.getSDKVersionName();
    }

    public void channelRealInformation(JSONObject extras) {
        MessageManager.getInstance().uploadRole(extras, 1);
    }

    public void openForum(Activity activity, String roleId, String roleName, String serverId, String serverName){
        // Opens the web page at the login URL. It adds the app id and channel from configuration
        // to the caller's role and server fields.
        WebShowManager.getInstance().openStoreActivities(activity, UrlHome.LOGIN_URL,Configurationer.getInstance().getGame_appid(),roleId,Configurationer.getInstance().getSdkchannel(),roleName,serverId,serverName);
    }
    //设置充值回调接口
    public void setTradingListener(TradingCallBack tradingCallBack) {
        JHSdkFunction.getInstance().setTradingListener(tradingCallBack);
    }

    //调用充值接口
    public void startTrading(Activity activity, JSONObject extras, String productId, String productName) {
        // The channel id comes from configuration, so callers pass only the activity, extras and
        // product fields.
        JHSdkFunction.getInstance().startTrading(activity, extras, productId, productName, Configurationer.getInstance().getChannel_id());
    }


    /**
     * 渠道配置中的开关是否为"1"
     */
    private boolean checkJsonBoolean(String key) {
        // Reads the raw value for the key from the channel configuration.
        Object object = Configurationer.getChannelConf().optValue(key);
        // A missing value counts as off.
        if (object == null) return false;
        // Compares the string form, so both the string "1" and the number 1 give true. Values such
        // as "true", 0 or "01" give false.
        return String.valueOf(object).equals("1");
    }

    //初始化语音SDK
    public void initYuyin(Activity activity, JSONObject extras) {
        // The voice SDK is initialized only when open_yuyin is "1" in the channel config.
        // Otherwise the call does nothing.
        if (checkJsonBoolean("open_yuyin")) {
            JHSdkFunction.getInstance().initRTCSDK(activity, extras);
        }
    }

    //公会更新
    public void changeGuild(JSONObject extras) {
        JHSdkFunction.getInstance().changeGuild(extras);
    }


    //角色职级变更
    public void changeGuildRole(JSONObject extras) {
        JHSdkFunction.getInstance().changeGuildRole(extras);
    }


    //多人语音开关
    public void teamOperate(JSONObject extraData) {
        JHSdkFunction.getInstance().teamOperate(extraData);
    }

    //上报角色信息到第三方接口
    public void uploadRoleInfo(JSONObject extras) {
        JHSdkFunction.getInstance().uploadRoleInfo(extras);
    }


    @Deprecated
    public void userListData(JSONObject extras) {
        JHSdkFunction.getInstance().userListData(extras);
    }
    public void exitGameScene() {
        JHSdkFunction.getInstance().exitGameScene();
    }

    /*===================================广告推广接入=================================================*/
    public void sendOCPCEvent(String eventName, JSONObject extraData) {
        JHSdkFunction.getInstance().sendOCPCAction(eventName, extraData);
    }

    public void sendKuaiEvent(String eventName) {
        // No extra data is sent with this event; null is passed in its place.
        JHSdkFunction.getInstance().sendKuaiEvent(eventName, null);
    }

    //广点通事件
    public void sendGDTEvent(String eventName, JSONObject extras) {
        JHSdkFunction.getInstance().sendGDTEvent(eventName, extras);
    }

    //语音暂停
    public void onPause() {
        // Pauses voice through JHSdkFunction.
        JHSdkFunction.getInstance().voicePause();
    }

    //语音恢复
    public void onResume(Activity activity) {
        // Resumes voice through JHSdkFunction and needs the current activity.
        JHSdkFunction.getInstance().voiceResume(activity);
    }
}
