package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.SDKConfigure;
import com.galravex.statistics.listener.IInitCallback;
import com.galravex.telribex.SDKTelriBexManager;
import com.galravex.telribex.bean.SDKLoginResultBean;
import com.galravex.telribex.callback.SendDataToSDKCallback;
import com.galravex.telribex.callback.TelriBexInitCallback;
import com.galravex.telribex.util.EncryptUtils;
import com.galravex.telribex.util.TelriBexUrlConstant;
import com.galravex.telribex.view.TelriBexFloatPopup;
import com.galravex.yidun.SDKSecurityManager;
import com.sq.sdk.cloudgame.BusinessInfo;
import com.sq.sdk.cloudgame.SdkConfig;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.utils.Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.sdk.helper.AppConfig;
import standin.GameSdkBackend;
import standin.StandInServer;
import standin.TelriBexBackend;
import standin.ZallevanBackend;

/**
 * The demo game's cloud-phone start: the game SDK's init, then the cloud-phone manager's init (login,
 * online-time gate), a game-data upload, and the anti-cheat init, role report and logout. It prints
 * what the game receives.
 */
final class CloudPhoneStart {

    static void run(StandInServer server) throws Exception {
        GameSdkBackend game = GameSdkBackend.install(server);
        TelriBexBackend cp = TelriBexBackend.install(server, game);
        ZallevanBackend.install(server).secrets.put("demo-licence", "demo-key"); // the cloud-game SDK's backends
        Application app = RuntimeEnvironment.getApplication();
        SDKConfigure.preInit(app);
        HttpConstant.appraisalUrl = server.url();
        HttpConstant.baseURL = server.url();
        HttpConstant.statisticsUrl = server.url();
        HttpConstant.logStoreUrl = server.url();
        HttpConstant.Ali_SECURITY = server.url();
        HttpConstant.stsAesKey = GameSdkBackend.AES_KEY;
        EncryptUtils.INSTANCE.setRSA_PUBLIC_KEY(cp.publicKey());
        TelriBexUrlConstant.INSTANCE.setCP_BASE_URL(server.url());
        // the cloud-game SDK the manager inits: its hosts on the stand-in server
        BusinessInfo cloud = new BusinessInfo();
        cloud.appLicenseId = "demo-licence";
        cloud.domainName = server.url() + ZallevanBackend.PREFIX;
        cloud.elkDomainName = server.url() + "/elk";
        SDKTelriBexManager.INSTANCE.setCloudBusinessInfo(cloud);
        IRequest.accessUrl = server.url();
        Utils.publicIpUrl = server.url() + "/ip";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String[] gameInit = new String[1];
        SDKConfigure.init(activity, GameSdkBackend.APP_ID, "app-key", "1", new IInitCallback() {
            @Override
            public void initSuccess() {
                gameInit[0] = "success";
            }

            @Override
            public void initError(int code, String message) {
                gameInit[0] = code + " " + message;
            }
        });
        await(() -> gameInit[0] != null);
        System.out.println("game SDK init: " + gameInit[0]);

        SDKTelriBexManager.init(activity, GameSdkBackend.APP_ID, TelriBexBackend.APP_KEY, "g1", 0, new TelriBexInitCallback() {
            @Override
            public void initSuccess(SDKLoginResultBean bean) {
                System.out.println("cloud phone initSuccess: uid=" + bean.getUid());
            }

            @Override
            public void initError(int code, String msg) {
                System.out.println("cloud phone initError: " + code + " " + msg);
            }

            @Override
            public void payment(String payment) {
                System.out.println("cloud phone payment: " + payment);
            }
        });
        await(() -> SDKTelriBexManager.INSTANCE.getCloudSdkConfig() != null);
        SDKLoginResultBean login = AppConfig.loginResult;
        System.out.println("cloud phone login: uid=" + login.getUid() + " h5Url=" + login.getH5Url());
        SdkConfig config = SDKTelriBexManager.INSTANCE.getCloudSdkConfig();
        System.out.println("online-time gate open (" + SDKTelriBexManager.INSTANCE.getSdkIconShowReportDesc()
                + "): CloudSdk.init with businessChannelCode='" + config.getBusinessChannelCode() + "'");
        await(() -> TelriBexFloatPopup.getInstance(activity).isShowing());
        System.out.println("game sees: cloud-phone floating ball shown");

        // the H5 panel's startTelriBex: the cloud phone starts in the cloud-game SDK's player
        SDKTelriBexManager.INSTANCE.checkStartCloudApp(login.getUid(), "phone-1", 1, "inst-1", "My phone", "dev-1",
                1L, server.url(), "client-token", "client-secret");
        Intent player = shadowOf(activity).getNextStartedActivity();
        System.out.println("screen started: " + player.getComponent().getClassName() + " userPhoneId="
                + player.getStringExtra("userPhoneId"));

        String[] upload = new String[1];
        SDKTelriBexManager.sendDataToSDK("{\"role_level\":12}", new SendDataToSDKCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                upload[0] = "onSuccess " + jsonStr;
            }

            @Override
            public void onError(int code, String msg) {
                upload[0] = "onError " + code + " " + msg;
            }
        });
        await(() -> upload[0] != null);
        System.out.println("game data upload: " + upload[0]);

        SDKSecurityManager.INSTANCE.initSecurity(app);
        await(() -> server.last("/api/user/getConfig") != null);
        System.out.println("anti-cheat init: is_init=" + SDKSecurityManager.INSTANCE.is_init());
        SDKSecurityManager.INSTANCE.setRoleInfo("20001", "Aria", "uc_player_1001", "3", "g1", GameSdkBackend.APP_ID);
        await(() -> !cp.riskTokens.isEmpty());
        System.out.println("anti-cheat risk check sent with token " + cp.riskTokens.get(0));
        SDKSecurityManager.INSTANCE.logOutForYiDun();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
