package com.weltania.android.platform;

import android.app.Activity;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRLogger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 渠道基类：WeltaNiaApi调用onXxx，渠道以受保护的结果方法回调
 */
public abstract class WeltaNiaChannel {

    /** 渠道后台地址，可由系统属性 weltania.club_url 指向他处 */
    static final String CLUB_URL = "https://club.game.example";

    protected Activity activity;
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();
    private String sdkCode;
    private String sdkName;
    private WeltaNiaPay pay;
    private WeltaNiaRole role;
    private OkHttpClient okHttp;

    public abstract void onProtocol();

    public abstract void onInit(WeltaNiaState state);

    public abstract void onLogin(boolean isLogin);

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    public abstract void onPayment(WeltaNiaPay pay);

    public abstract void onLogout(WeltaNiaState state);

    public abstract void onExit();

    public abstract void onFloating(boolean isFloating);

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public List<BRLifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    protected void setSdkCode(String code, String name) {
        sdkCode = code;
        sdkName = name;
        BRLogger.d("sdk code %s, name %s", code, name);
    }

    public void payment(WeltaNiaPay pay) {
        this.pay = pay;
        onPayment(pay);
    }

    public void upRole(WeltaNiaState state, WeltaNiaRole role) {
        this.role = role;
        onUpRole(state, role);
    }

    private BREventListener events() {
        return WeltaNiaApi.getInstance().getEventListener();
    }

    private static WeltaNiaState state(WeltaNiaState.Code code, Object message) {
        return new WeltaNiaState(code, message == null ? null : String.valueOf(message));
    }

    protected void onProtocolEnd(boolean agreed) {
        events().onProtocolEnd(state(agreed ? WeltaNiaState.Code.success : WeltaNiaState.Code.cancel, null));
    }

    protected void onInitSuccess() {
        events().onInitFinished(state(WeltaNiaState.Code.success, null));
    }

    protected void onInitFailure(String message) {
        events().onInitFinished(state(WeltaNiaState.Code.failure, message));
    }

    protected void onLoginSuccess(String uid) {
        events().onLoginFinished(state(WeltaNiaState.Code.success, null), new WeltaNiaUser(uid, null));
    }

    protected void onSwitchSuccess(String uid) {
        onLoginSuccess(uid);
    }

    protected void onLoginFailure(String message) {
        events().onLoginFinished(state(WeltaNiaState.Code.failure, message), null);
    }

    protected void onLogoutSuccess() {
        events().onLogoutFinished(state(WeltaNiaState.Code.success, null));
    }

    protected void onLogoutFailure() {
        events().onLogoutFinished(state(WeltaNiaState.Code.failure, null));
    }

    protected void onExitSuccess() {
        events().onExitFinished(state(WeltaNiaState.Code.success, null));
    }

    protected void onExitCancel() {
        events().onExitFinished(state(WeltaNiaState.Code.cancel, null));
    }

    protected void onPaymentSuccess() {
        events().onPayFinished(state(WeltaNiaState.Code.success, null), pay);
    }

    protected void onPaymentFailure(Object reason) {
        events().onPayFinished(state(WeltaNiaState.Code.failure, reason), pay);
    }

    protected void onUpRoleSuccess() {
        events().onUpRoleFinished(state(WeltaNiaState.Code.success, null), role);
    }

    protected void onUpRoleFailure(Throwable e) {
        events().onUpRoleFinished(state(WeltaNiaState.Code.failure, e), role);
    }

    /**
     * 渠道后台请求用的客户端；发往 CLUB_URL 的请求改发到系统属性 weltania.club_url 所指的地址
     */
    public synchronized OkHttpClient getOkHttp() {
        if (okHttp == null) {
            okHttp = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl club = HttpUrl.get(CLUB_URL);
                HttpUrl to = HttpUrl.get(System.getProperty("weltania.club_url", CLUB_URL));
                if (request.url().host().equals(club.host())) {
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return okHttp;
    }
}
