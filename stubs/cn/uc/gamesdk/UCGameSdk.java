/*
 * Stand-in, not the product: the 9game (UC) channel SDK. It keeps the registered receivers and
 * delivers its events to their @Subscribe(event = N) methods on the main thread, as the real SDK
 * does: 1/2 init, 4/5 login (a session id), 7/8 pay, 13/14 logout, 15/16 exit. Sign-in issues a
 * session id for the account set by signInAs (the game backend stand-in verifies it through
 * accountOf). Billing answers unpaid (event 8) unless a test's own call sets setPaid(true).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.VendorLog;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static String account = "uc_player_1";
    private static boolean paid = false;
    private static boolean exitConfirmed = true;

    private final Set<SDKEventReceiver> receivers = new LinkedHashSet<>();
    private boolean inited;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** Test hook: the 9game account the next sign-in uses. */
    public static void signInAs(String accountId) {
        account = accountId;
    }

    /** Test hook: whether the next payments are paid (default: unpaid, the user leaves the pay page). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Test hook: whether the user confirms the exit dialog (default: confirms). */
    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /** The account of a session id this SDK issued, or null (what 9game's server answers a game backend). */
    public static String accountOf(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
        Object game = params.get("gameParams");
        if (!(game instanceof ParamInfo) || ((ParamInfo) game).getGameId() <= 0) {
            fire(2, "gameParams missing");
            return;
        }
        inited = true;
        VendorLog.record("9game", "initSdk gameId=" + ((ParamInfo) game).getGameId());
        fire(1);
    }

    public void login(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
        check(activity);
        String sid = "sid" + Long.toHexString(System.nanoTime()) + sessions.size();
        sessions.put(sid, account);
        VendorLog.record("9game", "login sid=" + sid);
        fire(4, sid);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        for (String key : new String[]{"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"}) {
            if (params.get(key) == null) throw new IllegalArgumentException(key + " is required");
        }
        VendorLog.record("9game", "submitRoleData " + params);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        for (String key : new String[]{"notifyUrl", "amount", "cpOrderId", "accountId", "sign"}) {
            Object v = params.get(key);
            if (v == null || String.valueOf(v).isEmpty()) throw new IllegalArgumentException(key + " is required");
        }
        OrderInfo order = new OrderInfo("uc" + params.get("cpOrderId"), String.valueOf(params.get("amount")));
        VendorLog.record("9game", "pay " + params.get("cpOrderId") + " amount=" + params.get("amount") + (paid ? " paid" : " unpaid"));
        fire(paid ? 7 : 8, order);
    }

    public void logout(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
        check(activity);
        VendorLog.record("9game", "logout");
        fire(13);
    }

    public void exit(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
        check(activity);
        VendorLog.record("9game", "exit " + (exitConfirmed ? "confirmed" : "canceled"));
        fire(exitConfirmed ? 15 : 16, "");
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) throw new AliLackActivityException();
        if (!inited) throw new AliNotInitException();
    }

    private void fire(final int event, final Object... args) {
        final List<SDKEventReceiver> targets;
        synchronized (this) {
            targets = new ArrayList<>(receivers);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver r : targets) {
                for (Method m : r.getClass().getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s == null || !has(s.event(), event)) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(r, m.getParameterCount() == 0 ? new Object[0] : args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    private static boolean has(int[] events, int event) {
        for (int e : events) if (e == event) return true;
        return false;
    }
}
