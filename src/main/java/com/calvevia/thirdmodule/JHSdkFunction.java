package com.calvevia.thirdmodule;

import android.app.Activity;

import com.calvevia.thirdmodule.trading.TradingCallBack;
import com.calvevia.thirdmodule.yuyin.VoiceMethod;
import com.hy.trading.TradingSDKManager;
import com.adtrack.AdTracker;

import org.json.JSONObject;

/**
 * 第三方模块：交易交给 TradingSDKManager，语音交给 VoiceMethod，广告事件交给各广告SDK
 */
public class JHSdkFunction {

    private static JHSdkFunction instance;

    public static synchronized JHSdkFunction getInstance() {
        if (instance == null) {
            instance = new JHSdkFunction();
        }
        return instance;
    }

    public void setTradingListener(TradingCallBack tradingCallBack) {
        TradingSDKManager.INSTANCE.setReceiverDataCallback(tradingCallBack::onTradingResult);
    }

    public void startTrading(Activity activity, JSONObject extras, String productId, String productName, String channelId) {
        TradingSDKManager.startTrading(activity, extras, productId, productName, channelId);
    }

    public void initRTCSDK(Activity activity, JSONObject extras) {
        VoiceMethod.getInstance().initRTCSDK(activity, extras);
    }

    public void changeGuild(JSONObject extras) {
        VoiceMethod.getInstance().changeGuild(extras);
    }

    public void changeGuildRole(JSONObject extras) {
        VoiceMethod.getInstance().changeGuildRole(extras);
    }

    public void teamOperate(JSONObject extras) {
        VoiceMethod.getInstance().teamOperate(extras);
    }

    public void uploadRoleInfo(JSONObject extras) {
        VoiceMethod.getInstance().uploadRoleInfo(extras);
    }

    public void userListData(JSONObject extras) {
        VoiceMethod.getInstance().userListData(extras);
    }

    public void exitGameScene() {
        VoiceMethod.getInstance().exitGameScene();
    }

    public void voicePause() {
        VoiceMethod.getInstance().onPause();
    }

    public void voiceResume(Activity activity) {
        VoiceMethod.getInstance().onResume(activity);
    }

    /** 百度OCPC转化事件 */
    public void sendOCPCAction(String eventName, JSONObject extras) {
        AdTracker.get("baidu_ocpc").logEvent(eventName, extras);
    }

    /** 快手转化事件 */
    public void sendKuaiEvent(String eventName, JSONObject extras) {
        AdTracker.get("kuaishou").logEvent(eventName, extras);
    }

    /** 广点通转化事件 */
    public void sendGDTEvent(String eventName, JSONObject extras) {
        AdTracker.get("gdt").logEvent(eventName, extras);
    }
}
