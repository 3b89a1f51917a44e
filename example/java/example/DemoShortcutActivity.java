package example;

import android.content.Intent;

import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.ui.shortcut.ShortcutTargetActivity;

/**
 * The demo game's shortcut target (SdkConfig.shortcutTargetClassName): a desktop shortcut of a cloud
 * app opens it, and it starts that app on its cloud device again.
 */
public class DemoShortcutActivity extends ShortcutTargetActivity {

    @Override
    public void onShortcutLaunch(Intent shortcutIntent) {
        String pkgName = shortcutIntent.getStringExtra("pkgName");
        String userPhoneId = shortcutIntent.getStringExtra("userPhoneId");
        System.out.println("game received: shortcut launch of " + pkgName + " on " + userPhoneId);
        StartConfig config = new StartConfig.Builder(shortcutIntent.getStringExtra("accessToken"),
                shortcutIntent.getStringExtra("secretKey"), pkgName)
                .setUserPhoneId(userPhoneId)
                .setShorcutLaunch(true)
                .setListener((action, json) -> {
                    System.out.println("game received: cloud app message " + action + " " + json);
                    return true;
                })
                .create();
        System.out.println("game received: shortcut start " + CloudSdk.getInstance().start(this, config));
    }
}
