package example;

import android.app.Activity;
import android.os.Bundle;

import com.calvevia.GameFunction;
import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.ChannelSdkListener;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.galravex.statistics.SDKConfigure;
import com.galravex.statistics.listener.IInitCallback;
import com.hy.trading.TradingSDKManager;
import com.hy.trading.callback.InitCallback;
import com.hy.trading.user.callback.LoginCallback;
import com.weltania.android.ui.BRUIFloating;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The demo game's Activity: it makes the channel SDK's calls in a game's order, each after the
 * result of the one before (init, login, role, pay, extras, logout, exit), with the values of
 * example/demo.properties, and prints each result it receives.
 */
public class DemoActivity extends Activity implements ChannelSdkListener {

    static final Properties game = new Properties();
    static boolean exited;
    static boolean sdkInitAnswered;
    static boolean tradingAnswered;

    /** The game has exited and every SDK it started has answered its init. */
    static boolean done() {
        return exited && sdkInitAnswered && tradingAnswered;
    }

    static {
        try (InputStream in = Files.newInputStream(Paths.get("example/demo.properties"))) {
            game.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String v(String key) {
        return game.getProperty(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelSdkContext.init(this, this);
        ChannelSdk.getInstance().initMainActivity(this);
        SDKConfigure.init(this, v("sdk_app_id"), v("sdk_app_key"), v("sdk_channel"), new IInitCallback() {
            @Override
            public void initSuccess() {
                System.out.println("game received: game SDK init success");
                sdkInitAnswered = true;
            }

            @Override
            public void initError(int code, String message) {
                System.out.println("game received: game SDK init error " + code + " \"" + message + "\"");
                sdkInitAnswered = true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelSdkContext.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelSdkContext.onResume(this);
        SDKConfigure.onResume(this);
    }

    @Override
    protected void onPause() {
        ChannelSdkContext.onPause(this);
        SDKConfigure.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        ChannelSdkContext.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ChannelSdkContext.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onResult(int code, String result, HashMap<String, Object> params) {
        System.out.println("game received: code " + code + " \"" + result + "\"" + (params == null ? "" : " " + new TreeMap<>(params)));
        try {
            if (code == INIT_SUCCESS) {
                ChannelSdkManager.getInstance().login(this);
            } else if (code == LOGIN_SUCCESS) {
                JSONObject role = role();
                GameFunction.getInstance().channelRegister(role);
                ChannelSdkManager.getInstance().uploadRole(roleEvent("create"));
                ChannelSdkManager.getInstance().pay(new JSONObject().put("amount", v("order_amount"))
                        .put("extend", v("order_extend")).put("product_id", v("product_id")).put("product_name", v("product_name"))
                        .put("role_id", v("role_id")).put("role_name", v("role_name"))
                        .put("server_id", v("server_id")).put("server_name", v("server_name")));
            } else if (code == PAY_SUCCESS || code == PAY_FAILD) {
                extras();
                ChannelSdkManager.getInstance().logout();
            } else if (code == LOGOUT) {
                ChannelSdkManager.getInstance().exit(() -> {
                    System.out.println("game received: exit confirmed");
                    exited = true;
                });
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void extras() throws JSONException {
        BRUIFloating.getInstance().updateFloating(true);
        System.out.println("game sees: floating ball " + (BRUIFloating.getInstance().getParent() != null ? "shown" : "not shown"));
        GameFunction.getInstance().openForum(this, v("role_id"), v("role_name"), v("server_id"), v("server_name"));
        System.out.println("game received: customer session "
                + ChannelSdk.getInstance().startChatting(this, "token", v("customer_uid"), v("customer_name")));
        GameFunction.getInstance().initYuyin(this, new JSONObject().put("gameId", "1001").put("userId", v("uc_account"))
                .put("roleId", v("role_id")).put("roleName", v("role_name")).put("serverId", v("server_id")));
        GameFunction.getInstance().changeGuild(new JSONObject().put("operationType", 1).put("guildId", v("guild_id")));
        GameFunction.getInstance().sendGDTEvent(v("ad_event"), new JSONObject().put("value", v("order_amount")));
        trading();
    }

    /** The exchange mall: init, the player's login, then the window through the channel SDK. */
    private void trading() {
        TradingSDKManager.init(this, v("trading_app_id"), v("trading_app_key"), new InitCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                System.out.println("game received: trading init ok");
                Map<String, Object> user = new HashMap<>();
                user.put("uid", v("uc_account"));
                user.put("token", v("trading_game_token"));
                TradingSDKManager.sdkLogin(user, new LoginCallback() {
                    @Override
                    public void onSuccess(String result) {
                        System.out.println("game received: trading login ok");
                        GameFunction.getInstance().setTradingListener(json -> System.out.println("game received: trading data " + json));
                        try {
                            GameFunction.getInstance().startTrading(DemoActivity.this, role(), v("product_id"), v("product_name"));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        tradingAnswered = true;
                    }

                    @Override
                    public void onError(int code, String msg) {
                        System.out.println("game received: trading login error " + code + " " + msg);
                        tradingAnswered = true;
                    }
                });
            }

            @Override
            public void onError(Integer code, String msg) {
                System.out.println("game received: trading init error " + code + " " + msg);
                tradingAnswered = true;
            }
        });
    }

    static JSONObject role() throws JSONException {
        return new JSONObject().put("role_id", v("role_id")).put("role_name", v("role_name"))
                .put("level", v("role_level")).put("server_id", v("server_id")).put("server_name", v("server_name"));
    }

    static Map<String, Object> roleEvent(String type) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("role_id", v("role_id"));
        m.put("role_name", v("role_name"));
        m.put("level", v("role_level"));
        m.put("server_id", v("server_id"));
        m.put("server_name", v("server_name"));
        m.put("create_time", v("create_time"));
        return m;
    }
}
