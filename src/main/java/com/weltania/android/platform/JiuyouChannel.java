/*
 * Connects the game's channel layer to the UCGameSdk. The constructor registers an init receiver,
 * onInit starts the SDK and registers login and payment receivers, and the SDK then reports back
 * through annotated event methods that forward to the base class callbacks. Login takes two steps:
 * the SDK hands over a session id, an OkHttp GET sends it to a backend account endpoint, and the
 * accountId parsed from the JSON reply is stored in _accountId and reported as the login result.
 * Payment first fetches a signature from the backend for amount, accountId and order number, then
 * calls the SDK pay with the same fields plus that sign. Payment expects a prior successful
 * lookup, because _accountId is set only there, and the network replies, with the base callbacks
 * they trigger, arrive on OkHttp callback threads.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 九游
 */
public class JiuyouChannel extends WeltaNiaChannel implements BRLifecycleListener {

    /**
     * Channel identifier; setSdkCode always passes it as the code, and with "_sdk" appended as the
     * name, whatever arguments it receives.
     */
    static final String FLAG = "jiuyou";
    static final String TAG = "九游联运";
    /**
     * Account id from the backend account lookup; null until a lookup with code 1 succeeds, then
     * sent in both the signature request and the SDK pay parameters.
     */
    private String _accountId=null;
    private  boolean isError=false;
    private boolean isCompletedAd=false;
    /*UC SDK 初始化监听*/

    SDKEventReceiver receiver = new SDKEventReceiver() {
        // 初始化成功
        @Subscribe(event = 1)
        private void onInitSucc() {
            BRLogger.d("@@@@@@@@@@初始化成功");
            // The constructor registers this receiver before onInit calls initSdk, so the init
            // result has a listener when it arrives.
            JiuyouChannel.super.onInitSuccess();
        }

        // 初始化失败
        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            BRLogger.d("@@@@@@@@@@初始化失败"+data.toString());
            // The SDK's failure data string is passed through unchanged as the failure reason.
            JiuyouChannel.super.onInitFailure(data.toString());
        }

    };

    /*UC SDK 登录监听*/

    private SDKEventReceiver eventReceiverlogin = new SDKEventReceiver() {

        // 登录成功
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            BRLogger.d("@@@@@@@111sid="+sid);
            // The session id is not yet an account; login success is reported only after getUserID
            // resolves it through the backend.
            getUserID(sid);

        }

        // 登录失败
        @Subscribe(event = 5)
        private void onLoginFailed(String data) {}

        // 注销成功
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            BRLogger.d("@@@@@@@ON_LOGOUT_SUCC");
            JiuyouChannel.super.onLogoutSuccess();

        }

        // 注销失败
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            BRLogger.d("@@@@@@@ON_LOGOUT_FAILED");
           JiuyouChannel.super.onLogoutFailure();
        }

        // 退出游戏
        @Subscribe(event = 15)
        private void onExit(String data) {
            JiuyouChannel.super.onExitSuccess();
        }

        // 取消退出
        @Subscribe(event = 16)
        private void onExitCanceled(String data) {
            JiuyouChannel.super.onExitCancel();
        }

        // 切换账号请求
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String data) {

            // A switch-account request from the SDK is reported to the base class as a logout, not
            // as a switch.
            JiuyouChannel.super.onLogoutSuccess();
        }
    };
    private boolean isSwitch=false;

    /**
     * 支付相关回调，主要关注onCreateOrderSucc
     */
    private SDKEventReceiver eventReceiverpay = new SDKEventReceiver() {
        /**
         * 创建订单成功，回调支付成功
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            if (orderInfo != null) {
               // Payment success is reported as soon as the SDK signals that the order was
               // created; a null OrderInfo sends no callback at all.
               JiuyouChannel.super.onPaymentSuccess();
          }
        }

        /**
         * 支付界面被关闭，回调支付失败
         * */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo info) {
            if (info != null) {
                StringBuilder sb = new StringBuilder();
                BRLogger.d("支付关闭");
                // The failure carries an empty StringBuilder as its reason; a null OrderInfo
                // produces no callback.
                JiuyouChannel.super.onPaymentFailure(sb);
            }
        }
    };

    /**
     * Registers this channel as its own lifecycle listener for the onActivity methods below, and
     * registers the init receiver with the SDK singleton.
     */
    public JiuyouChannel() {
        super();
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
//      注册UC SDK初始化监听
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
    }

    /**
     * 设置SDK编码和名称，固定使用渠道标识
     */
    @Override
    protected void setSdkCode(String code, String name) {
        // Both arguments are ignored in favour of the fixed channel code and name.
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    @Override
    public void onProtocol() {
        // 此方法是否需要调整，是根据渠道需求决定的。如果sdk不需要协议直接回调true 否则回调false
        super.onProtocolEnd(true);
    }

    /**
     * Starts the SDK, then registers the login and payment receivers, which must be in place
     * before onLogin or onPayment trigger the events they handle. The state argument is not read.
     */
    @Override
    public void onInit(WeltaNiaState sdkState) {
        /**
         *游戏初始化时调用 必要
         */
        BRLogger.d("onInit...start...");

//      调用UC SDK和初始化功能
        ucSdkInit();
//      注册登录监听
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiverlogin);
//      注册支付监听
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiverpay);
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean isLogin) {
        /**
         *发起登录 必要
         */
        BRLogger.d("onLogin...start...%s", String.valueOf(isLogin));

        // Login is asynchronous; the result comes later through the login receiver, not from this
        // call.
        ucSdkLogin();


        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));
/**
 * 角色升级或角色创建时调用
 * 必要
 */
        SDKParams data = new SDKParams();
        data.put("roleId", role.getRoleId());//角色ID
        data.put("roleName", role.getRoleName());//角色名称
        data.put("roleLevel", role.getRoleLevel());//角色等级
        data.put("roleCTime", role.getCreateTime());//角色创建时间
        data.put("zoneId", role.getServerId());//所在游戏服的ID
        data.put("zoneName", role.getServerName());//所在游戏服的名称

        // Success is reported as soon as submitRoleData returns without throwing; each of the
        // three caught exceptions is reported as a failure carrying that exception.
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, data);
            super.onUpRoleSuccess();
        } catch (IllegalArgumentException e) {
            super.onUpRoleFailure(e);

        } catch (AliNotInitException e) {
            super.onUpRoleFailure(e);

        } catch (AliLackActivityException e) {
            super.onUpRoleFailure(e);
        }

        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaPay pagr) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pagr));
/**
 *获取签名后发起支付
 */
        getsign(pagr);

        // Returns before payment finishes; getsign's network request and the SDK pay flow report
        // the result later.
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState state) {
        BRLogger.d("onLogout...start...");
/**
 *注销账号 必要
 */

        try {
            // The outcome arrives through the logout events in the login receiver; if either
            // exception is thrown it is swallowed and no logout callback is sent.
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliNotInitException e) {

        } catch (AliLackActivityException e) {

        }

        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");

        /**
         *退出游戏 必要
         */

        try {
            // The user's choice comes back through onExit or onExitCanceled in the login receiver;
            // if either exception is thrown the call ends with no callback.
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliNotInitException e) {

        } catch (AliLackActivityException e) {

        }
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean isFloating) {
        // Only logs; this channel does not act on the floating request.
        BRLogger.d("onFloating...start...%s", String.valueOf(isFloating));
    }


    /* UC SDK 初始化 */

    private void ucSdkInit() {

        ParamInfo gameParamInfo = new ParamInfo();

        // The game id is fixed in code and passed to the SDK as it stands.
        gameParamInfo.setGameId(3128739);

        gameParamInfo.setOrientation(UCOrientation.PORTRAIT);


        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);

        sdkParams.put("game_had_request_permission", false);

        try {
            // The init result goes to the init receiver; an AliLackActivityException is only
            // printed, so the base class gets no init callback in that case.
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /* UC SDK Login登录 */

    private void ucSdkLogin() {

        try {

            // Opens the SDK login flow; both caught exceptions are only printed, so the base class
            // gets no login callback for them.
            UCGameSdk.defaultSdk().login(activity, null);

        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }

    }

    /* UC SDK 支付 */

    private void ucpay(WeltaNiaPay pagr,String sign) {
        String amount="";

        //金额单位转换
        String s1 = String.valueOf((BRUtils.fmtInt(pagr.getProductPrice()))/ 100);
        // The price is divided by 100 with integer division, then formatted with two decimals
        // under Locale.US so the separator is a dot: an integer price of 1200 gives 12, then
        // "12.00". getsign runs the same conversion, so the signed amount and the paid amount are
        // the same text.
        Integer i1 = Integer.valueOf(s1);
        float f1 = Float.parseFloat(i1.toString());
        amount= String.format(Locale.US, "%.2f",f1);

        SDKParams sdkParams = new SDKParams();

        sdkParams.put("notifyUrl", "https://club.game.example/jiuyou/qjqs/android/notify/brappid/YOUR_BRAPPID");
        // amount, cpOrderId and accountId carry the same values that getsign sent when it obtained
        // the sign passed below.
        sdkParams.put("amount", amount);
        sdkParams.put("cpOrderId", pagr.getOrderNum());
        sdkParams.put("accountId", _accountId);
        // The SDK is told the sign is MD5; the sign itself is the backend's response body.
        sdkParams.put("signType", "MD5");
        sdkParams.put("sign",sign);
        BRLogger.d("@@@@@@sdk"+sdkParams.toString());
        try {
            // After this call the order events reach the payment receiver; each caught exception
            // instead reports payment failure at once.
            UCGameSdk.defaultSdk().pay(activity, sdkParams);

        } catch (IllegalArgumentException e) {
            BRLogger.d("@@@@@@@@@@支付0"+e.getMessage());
            super.onPaymentFailure(e);

        } catch (AliNotInitException e) {
            BRLogger.d("@@@@@@@@@@支付1"+e.getMessage());
            super.onPaymentFailure(e);
        } catch (AliLackActivityException e) {
            BRLogger.d("@@@@@@@@@@支付2"+e.getMessage());
            super.onPaymentFailure(e);
        }
    }

    /**
     * Resolves the SDK session id to an account id with an async OkHttp GET. The reply must be a
     * JSON object whose "state" field holds JSON text with an integer "code" and, when code is 1,
     * whose "data" field holds JSON text with "accountId". Code 1 stores the id and reports login
     * success with it; code 3 reports failure as "code 3"; a network error reports "failure".
     */
    private void getUserID(String sid) {
        BRLogger.d("登录验证");
        String url = "https://club.game.example/jiuyou/account/brappid/YOUR_BRAPPID/sid/"+sid;
        BRLogger.d("登录验证url%s", url);
        Request request_sign = new Request.Builder().url(url).get().build();
        BRLogger.d("登录验证111%s", request_sign);
        getOkHttp().newCall(request_sign).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);
                JiuyouChannel.super.onLoginFailure("failure");

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = null;
                try {
                    // A null body, malformed JSON or a missing field throws into the catch below,
                    // which reports a login failure carrying the exception message.
                    jsonObject=new JSONObject(response.body().string());
                    BRLogger.d("登录验证2222%s", jsonObject.toString());

                String jsonObjectStr = jsonObject.getString("state");

                // state is read as text and parsed a second time to reach code.
                JSONObject stateObj = new JSONObject(jsonObjectStr);
                int code = stateObj.getInt("code");
                if (code==1){

                    jsonObject=new JSONObject(jsonObject.getString("data"));

                    // Stored for getsign and ucpay, which send it with the payment.
                    _accountId = jsonObject.getString("accountId");

                    BRLogger.d("登录验证3333%s",_accountId);

                    JiuyouChannel.super.onLoginSuccess(_accountId);

                }else {
                    BRLogger.d("登录验证4444%s", "0");
                    JiuyouChannel.super.onLoginFailure("code " + code);
                }

                } catch (Throwable e) {
                    BRLogger.w(e);
                    JiuyouChannel.super.onLoginFailure(e.getMessage());
                }

            }
        });

    }
    /**
     * Same lookup as getUserID, but code 1 reports a switch success with the account id. Any other
     * code only logs and sends no callback, while network and parse errors still report login
     * failure.
     */
    private void SWgetUserID(String sid) {
        BRLogger.d("登录验证");
        String url = "https://club.game.example/jiuyou/account/brappid/YOUR_BRAPPID/sid/"+sid;
        BRLogger.d("登录验证url%s", url);
        Request request_sign = new Request.Builder().url(url).get().build();
        BRLogger.d("登录验证111%s", request_sign);
        getOkHttp().newCall(request_sign).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);
                JiuyouChannel.super.onLoginFailure("failure");

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = null;
                try {
                    jsonObject=new JSONObject(response.body().string());
                    BRLogger.d("登录验证2222%s", jsonObject.toString());

                    String jsonObjectStr = jsonObject.getString("state");

                    JSONObject stateObj = new JSONObject(jsonObjectStr);
                    int code = stateObj.getInt("code");
                    if (code==1){

                        jsonObject=new JSONObject(jsonObject.getString("data"));

                        _accountId = jsonObject.getString("accountId");

                        BRLogger.d("登录验证3333%s",_accountId);

                        JiuyouChannel.super.onSwitchSuccess(_accountId);

                    }else {
                        BRLogger.d("登录验证4444%s", "0");
                    }

                } catch (Throwable e) {
                    BRLogger.w(e);
                   JiuyouChannel.super.onLoginFailure(e.getMessage());
                }

            }
        });

    }
    /**
     * Requests a payment signature from the backend by passing amount, accountId and order number
     * as query parameters, then hands the response body to ucpay as the sign.
     */
    private void getsign(WeltaNiaPay pagr) {
        BRLogger.d("支付验证");
        String amount="";
        //金额单位转换
        String s1 = String.valueOf((BRUtils.fmtInt(pagr.getProductPrice()))/ 100);
        Integer i1 = Integer.valueOf(s1);
        float f1 = Float.parseFloat(i1.toString());
        amount= String.format(Locale.US, "%.2f",f1);

        String url = "https://club.game.example/jiuyou/getsign/brappid/YOUR_BRAPPID?amount="+amount+"&accountId="+_accountId+"&cpOrderId="+pagr.getOrderNum();
        BRLogger.d("支付验证url%s", url);
        Request request_sign = new Request.Builder().url(url).get().build();
        BRLogger.d("支付验证111%s", request_sign);
        getOkHttp().newCall(request_sign).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.d("@@@@@@@@@e"+e.getMessage());
                // On a network error payment failure is reported with "failure", and ucpay is
                // never called.
                JiuyouChannel.super.onPaymentFailure("failure");

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body text is taken as the sign; only a null string takes the failure
                // branch.
                String sign=response.body().string();
                if (sign!=null) {
                    BRLogger.d("支付验证2222%s",sign);
                    // ucpay runs on the OkHttp callback thread and calls the SDK pay from there
                    // with the stored activity.
                    ucpay(pagr,sign);
                }else {
                    JiuyouChannel.super.onPaymentFailure("sign is null");
                }
            }
        });

    }
    @Override
    public void onActivityCreated(Activity act, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", act, savedInstanceState);
        // Only events for the channel's own activity pass this identity check; the body calls
        // BRUtils.isNotEmpty and discards its result.
        if (act == activity) {
            // TODO: 渠道Activity的onActivityCreated生命周期回调
            BRUtils.isNotEmpty(act);

        }
    }

    @Override
    public void onActivityStarted(Activity act) {
        BRLogger.d("onActivityStarted...start...%s", act);
        // Same identity check and no-op body as onActivityCreated, as in the paused, stopped and
        // destroyed callbacks below.
        if (act == activity) {
            // TODO: 渠道Activity的onActivityStarted生命周期回调
            BRUtils.isNotEmpty(act);
        }
    }

    @Override
    public void onActivityResumed(Activity act) {
        BRLogger.d("onActivityResumed...start...%s", act);
        if (act == activity) {
            // TODO: 渠道Activity的onActivityResumed生命周期回调
            BRUtils.isNotEmpty(act);
        }
    }

    @Override
    public void onActivityPaused(Activity act) {
        BRLogger.d("onActivityPaused...start...%s", act);
        if (act == activity) {
            // TODO: 渠道Activity的onActivityPaused生命周期回调
            BRUtils.isNotEmpty(act);

        }
    }

    @Override
    public void onActivityStopped(Activity act) {
        BRLogger.d("onActivityStopped...start...%s", act);
        if (act == activity) {
            // TODO: 渠道Activity的onActivityStopped生命周期回调
            BRUtils.isNotEmpty(act);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity act, Bundle savedInstanceState) {
        // Only logs; nothing is saved into the bundle.
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", act, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity act) {
        BRLogger.d("onActivityDestroyed...start...%s", act);
        if (act == activity) {
            // TODO: 渠道Activity的onActivityDestroyed生命周期回调
            BRUtils.isNotEmpty(act);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the request code and arrays; no permission result reaches the SDK.
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        // TODO: 渠道Activity权限请求响应
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; no activity result reaches the SDK.
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
        // TODO: 渠道Activity回调,第三方登录、支付、之类的需要回调在这里处理
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        // Only logs; the portrait orientation set during init is not changed here.
        BRLogger.d("onConfiguration...start...%s", configuration);
        // TODO: 渠道Activity屏幕方向发生改变时的回调，第三方登录、支付、之类的需要回调在这里处理
    }

}
