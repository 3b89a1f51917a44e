package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.uc.gamesdk.UCGameSdk;
import standin.ChannelBackend;
import standin.StandInServer;

/**
 * The channel SDK's start: the demo game's Application and Activity, with the 9game stand-in and
 * the channel backend stand-in on this machine.
 */
public class ChannelStart {

    public static void run(StandInServer server) throws Exception {
        ChannelBackend.install(server);
        System.setProperty("calvevia.sdk_url", server.url());
        System.setProperty("weltania.club_url", server.url());
        UCGameSdk.signInAs(DemoActivity.v("uc_account"));

        Application app = Instrumentation.newApplication(DemoApplication.class, RuntimeEnvironment.getApplication().getBaseContext());
        app.onCreate();
        ActivityController<DemoActivity> game = Robolectric.buildActivity(DemoActivity.class).setup();
        for (int i = 0; i < 500 && !DemoActivity.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (Intent started; (started = shadowOf(game.get()).getNextStartedActivity()) != null; ) {
            System.out.println("screen started: " + started.getComponent().getClassName()
                    + (started.getStringExtra("url") == null ? "" : " " + started.getStringExtra("url")));
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) System.out.println("window shown: " + popup.getClass().getName());
        game.pause().stop().destroy();
    }
}
