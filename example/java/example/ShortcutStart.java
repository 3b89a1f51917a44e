package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.sq.base.ActivityCollector;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.sdk.cloudgame.ui.CloudPlayerSdkCallback;

import org.robolectric.Robolectric;

/**
 * The demo game's desktop shortcut: while the cloud game plays, the cloud device asks for a shortcut of
 * one of its apps (its createShortcut action); the SDK pins it, and opening it from the desktop starts
 * the game's ShortcutTargetActivity subclass (DemoShortcutActivity).
 */
final class ShortcutStart {

    static void run() {
        CloudPlayerActivity player = (CloudPlayerActivity) ActivityCollector.activities.get(CloudPlayerActivity.class);
        new CloudPlayerSdkCallback(player).onActionMessage(
                "{\"action\":\"createShortcut\",\"appName\":\"Demo Cloud App\",\"pkgName\":\"com.example.game\"}");
        ShortcutInfo shortcut = player.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        System.out.println("desktop shortcut pinned: " + shortcut.getShortLabel());
        Intent open = shortcut.getIntent();
        Robolectric.buildActivity(DemoShortcutActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
