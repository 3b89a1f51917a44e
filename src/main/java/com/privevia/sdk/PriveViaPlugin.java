/*
 * Adapts the WeltaNiaApi SDK to the PluginProtocol interface: calls from the host are forwarded to
 * the SDK singleton, and SDK results come back through one event listener that reports to
 * ChannelSdkManager or ChannelListenerContainer with numeric status codes. initActivity must run
 * first; it shows the protocol dialog, and only acceptance starts SDK initialisation, whose
 * outcome sets isInit, which gates login. A successful login stores uid and token for
 * getLoginData, onExit stores the listener that a later exit result confirms, and the VIP event
 * fills vipJson for channelCallback.
 */
package com.privevia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.bean.LdVip;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.OnChannelCallBack;
import com.calvevia.sdk.callback.RealNameCallBack;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PriveViaPlugin implements PluginProtocol{

    /**
     * token and uid are filled only by a successful onLoginFinished; before that they are null,
     * and getLoginData's put calls then leave those keys out.
     */
    private String token;
    private String uid;
    /**
     * Stored by onExit and invoked only when the SDK reports a successful exit.
     */
    private ExitListener exitListener;
    /**
     * Stays null until the SDK's VIP event fires; until then channelCallback builds a level-0
     * object instead.
     */
    private JSONObject vipJson;
    /**
     * Written from onInitFinished and read by login(Context); false until the SDK reports a
     * successful init.
     */
    private boolean isInit;


    @Override
    public void initActivity(Context context) {
        // Delegates with a null bundle; the two-argument form uses neither argument.
        initActivity(context,null);
    }

    @Override
    public void initActivity(Context context, Bundle bundle) {
        // The listener is registered before showProtocol so it is in place for callbacks the
        // protocol dialog triggers.
        WeltaNiaApi.getInstance().setEventListener(new BREventListener() {
            @Override
            public void onProtocolEnd(WeltaNiaState weltaNiaState) {
                // Accepting the protocol starts SDK init, whose result arrives in onInitFinished;
                // refusal reports init failure directly and isInit stays false.
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success){
                    WeltaNiaApi.getInstance().onInit();//初始化
                }else{
                    ChannelSdkManager.getInstance().onChannelInit(false);
                }
            }

            @Override
            public void onInitFinished(WeltaNiaState weltaNiaState) {
                isInit = weltaNiaState.getCode() == WeltaNiaState.Code.success;
                ChannelSdkManager.getInstance().onChannelInit(isInit);
            }


            @Override
            public void onLoginFinished(WeltaNiaState weltaNiaState, WeltaNiaUser weltaNiaUser) {
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success){
                    uid = weltaNiaUser.getUid();
                    token = weltaNiaUser.getToken();
                    // Login codes sent to the manager: 1 for success, 2 for failure, the same 2
                    // that login(Context) uses for "not init".
                    ChannelSdkManager.getInstance().onChannelLogined(1,"login success",null);
                }else{
                    ChannelSdkManager.getInstance().onChannelLogined(2,"login failed",null);
                }
            }

            @Override
            public void onPayFinished(WeltaNiaState weltaNiaState, WeltaNiaPay weltaNiaPay) {
                // Pay results map to 1 for success, 3 for cancel and 2 for any other state.
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                    ChannelSdkManager.getInstance().onChannelPay(1,null,null);
                }else if(weltaNiaState.getCode() == WeltaNiaState.Code.cancel){
                    ChannelSdkManager.getInstance().onChannelPay(3,null,null);
                }else{
                    ChannelSdkManager.getInstance().onChannelPay(2,null,null);
                }
            }

            // Role upload results are ignored.
            @Override
            public void onUpRoleFinished(WeltaNiaState weltaNiaState, WeltaNiaRole weltaNiaRole) {

            }

            @Override
            public void onLogoutFinished(WeltaNiaState weltaNiaState) {
                // Only a successful logout is reported, as code 7 through ChannelListenerContainer
                // rather than ChannelSdkManager; other states produce no callback.
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success){
                    ChannelListenerContainer.getInstance().onResult(7,"logout",null);
                }
            }

            @Override
            public void onExitFinished(WeltaNiaState weltaNiaState) {
                // A non-success exit result calls nothing on the saved listener.
                if (weltaNiaState.getCode() == WeltaNiaState.Code.success){
                    exitListener.onConfirm();
                }
            }

            @Override
            public void onLdVip(WeltaNiaState weltaNiaState, LdVip ldVip) {
                try {
                    // A fresh object replaces any earlier one, so only the latest VIP level is
                    // kept; a JSONException can leave it partly filled.
                    vipJson = new JSONObject();
                    vipJson.put("channel", Configurationer.getInstance().getSdkchannel());
                    vipJson.put("level", ldVip.getVipLevel());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog's outcome arrives in onProtocolEnd, which drives initialisation.
        WeltaNiaApi.getInstance().showProtocol();
    }

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void login(Context context) {
        // Without a successful init, login reports code 2 and never reaches the SDK.
        if (isInit){
            login(context,0);
        }else {
            ChannelSdkManager.getInstance().onChannelLogined(2,"not init",null);
        }
    }

    @Override
    public void login(Context context, int i) {
        // Ignores both arguments; the result arrives in onLoginFinished.
        WeltaNiaApi.getInstance().onLogin();
    }

    @Override
    public void logout() {
        WeltaNiaApi.getInstance().onLogout();
    }

    @Override
    public boolean isLogined() {
        // Reports false whatever uid and token hold.
        return false;
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void uploadRole(Map map) {
        // Each field falls back to its default when absent, null or empty.
        String type = safelyGet(map, "type", "unknown");
        String roleId = safelyGet(map, "role_id", "0");
        String roleName = safelyGet(map, "role_name", "0");
        String level = safelyGet(map, "level", "0");
        String serverId = safelyGet(map, "server_id", "0");
        String serverName = safelyGet(map, "server_name", "0");
        String createTime = safelyGet(map, "create_time", "0");
        // create_time is divided by 1000 with integer division, so 5500 becomes 5; a non-numeric
        // value throws NumberFormatException, because safelyGet checks only presence.
        long createTimestamp = Long.parseLong(createTime)/1000;
        String partyid = safelyGet(map, "partyid", "0");
        String pname = safelyGet(map, "partyname", "0");
        String vipLv = safelyGet(map, "vip", "0");
        String power = safelyGet(map, "power", "0");
        String profession = safelyGet(map, "profession", "0");
                // Balance, reincarnation and gender are fixed values, not read from the map.
                WeltaNiaRole weltaNiaRole = new WeltaNiaRole()
                        .setRoleId(roleId)
                        .setRoleName(roleName)
                        .setRoleLevel(level)
                        .setServerId(serverId)
                        .setServerName(serverName)
                        .setBalance("0")
                        .setCreateTime(String.valueOf(createTimestamp))
                        .setPartyId(partyid)
                        .setPartyName(pname)
                        .setVipLevel(vipLv)
                        .setRolePower(power)
                        .setReincarnation("0")
                        .setProfession(profession)
                        .setGender(WeltaNiaRole.Gender.male);

        // Maps host event names to SDK events; any other type, including the "unknown" default,
        // returns without calling onUpRole.
        switch (type) {
            case "create":
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.create);
                break;
            case "start":
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.online);
                break;
            case "upgrade":
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.levelUp);
                break;
            case "quit":
                weltaNiaRole.setRoleEvent(WeltaNiaRole.Event.offline);
                break;
            default:
                return;
        }
        WeltaNiaApi.getInstance().onUpRole(weltaNiaRole);
    }

    @Override
    public void onDestory(Context context) {

    }

    @Override
    public void onExit(ExitListener exitListener) {
        // The listener is kept for onExitFinished, which confirms through it once the SDK exits.
        this.exitListener = exitListener;
        WeltaNiaApi.getInstance().onExit();
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String, Object> map = new HashMap<>();
        try{
            // Login and pay extras both carry only the channel SDK version from the channel
            // configuration; on a JSONException the map is returned empty.
            String sdkVer = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            map.put("channel_sdk_version", sdkVer);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return map;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> map = new HashMap<>();
        try {
            String sdkVer = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
            map.put("channel_sdk_version", sdkVer);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public JSONObject getLoginData() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void pay(JSONObject json) throws JSONException {
        // amount must be a numeric string; it is multiplied by 100 for the price, so "6" is sent
        // as "600", and amounts above 21474836 wrap around in int arithmetic.
        int amount = Integer.parseInt(json.getString("amount"));
        //准备支付接口参数
        WeltaNiaPay weltaNiaPay = new WeltaNiaPay()
                .setExtInfo(json.getString("extend"))
                .setProductId(json.getString("product_id"))
                .setProductName(json.getString("product_name"))
                .setProductDesc(json.getString("product_name"))
                .setProductCount("1")
                .setProductPrice(String.valueOf(amount * 100))//充值时发起充值接口的金额
                .setCurrencyName("灵符")
                .setExchangeRate("1")
                .setRoleId(json.getString("role_id"))
                .setRoleName(json.getString("role_name"))
                .setServerId(json.getString("server_id"))
                .setServerName(json.getString("server_name"));
        //执行支付
        WeltaNiaApi.getInstance().onPay(weltaNiaPay);
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {

    }

    @Override
    public void passPayInfo(Map map) {

    }

    @Override
    public void ownLogined(JSONObject jsonObject) {

    }

    @Override
    public void loginDataCallback(JSONObject jsonObject) {

    }

    @Override
    public void channelCallback(OnChannelCallBack onChannelCallBack) {
        // Sends the SDK's VIP data if the VIP event has fired, otherwise a level-0 object with the
        // same channel and level keys.
        if(this.vipJson!=null){
            Log.d("sdkiiiii","channelCallback vipJson = "+vipJson.toString());
            onChannelCallBack.onResult(Configurationer.getInstance().getSdkchannel(),vipJson);
        }else{
            JSONObject json =new JSONObject();
            try {
                json.put("channel",Configurationer.getInstance().getSdkchannel());
                json.put("level", 0);
            } catch (JSONException e) {
                // Unlike the other handlers, a JSONException here is rethrown unchecked.
                throw new RuntimeException(e);
            }
            Log.d("sdkiiiii","channelCallback json = "+json.toString());
            onChannelCallBack.onResult(Configurationer.getInstance().getSdkchannel(),json);
        }
    }

    /**
     * Returns def when the key is missing or maps to null, an empty string or the text "null", or
     * when the lookup throws, as on a null map; other values come back as their String.valueOf
     * form, so 42 becomes "42".
     */
    private String safelyGet(Map map, String key, String def) {
        String r;
        try {
            Object tmp = map.get(key);
            r = String.valueOf(tmp);
            if (r.equals("") || r.equals("null")) {
                r = def;
            }
        } catch (Exception e) {
            r = def;
        }
        return r;
    }
}
