package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cylara.https.HttpHelper;
import com.sq.sdk.cloudgame.BusinessInfo;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ISdkInitListener;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.utils.Utils;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import standin.StandInServer;
import standin.ZallevanBackend;

/**
 * The demo game's cloud-game start: CloudSdkSuper.onAppCreate ran in DemoApplication.onCreate; here the
 * game inits the cloud-game SDK against the stand-in backends, starts its cloud device and prints the
 * player screen that opens and what the SDK tells it.
 */
final class CloudGameStart {

    static void run(StandInServer server) throws Exception {
        ZallevanBackend backend = ZallevanBackend.install(server);
        backend.secrets.put("demo-licence", "demo-key");
        IRequest.accessUrl = server.url();
        Utils.publicIpUrl = server.url() + "/ip";
        HttpHelper.SERVICE_URL_A = HttpHelper.SERVICE_URL_B = server.url() + "/ip";
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        BusinessInfo info = new BusinessInfo();
        info.appLicenseId = "demo-licence";
        info.appKey = "demo-key";
        info.domainName = server.url() + ZallevanBackend.PREFIX;
        info.elkDomainName = server.url() + "/elk";
        SdkConfig config = new SdkConfig.Builder(SdkConfig.CloudEnv.YYX).setBusinessInfo(info)
                .setShortcutTargetClassName(DemoShortcutActivity.class.getName())
                .setSdkInitListener(new ISdkInitListener() {
                    public boolean onMessage(int action, String data) {
                        return true;
                    }

                    public void onInitResult(int code, String json) {
                        System.out.println("cloud game init result: " + code + " " + json);
                    }
                }).create();
        System.out.println("cloud game init: " + CloudSdk.getInstance().init(game, config));

        String device = backend.addDevice("player-1");
        JSONObject token = backend.issueToken("player-1");
        StartConfig start = new StartConfig.Builder(token.getString("clientToken"), token.getString("clientSecretKey"), "com.example.game")
                .setUserId("player-1").setUserPhoneId(device).setQueue(false)
                .setListener((action, json) -> {
                    System.out.println("cloud game message: " + action + " " + json);
                    return true;
                }).create();
        System.out.println("cloud game start: " + CloudSdk.getInstance().start(game, start));
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("screen started: " + started.getComponent().getClassName() + " for " + started.getStringExtra("userPhoneId"));
        Robolectric.buildActivity(CloudPlayerActivity.class, started).setup();
        String check = ZallevanBackend.PREFIX + "/sc/cp/clientapi/cp/v1/user/device/checkIsMaintenance";
        CloudPhoneStart.await(() -> server.last(check) != null);
        System.out.println("cloud game player asked the backend: " + check);
    }
}
