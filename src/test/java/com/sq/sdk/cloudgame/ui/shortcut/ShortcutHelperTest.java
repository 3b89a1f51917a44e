package com.sq.sdk.cloudgame.ui.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.sq.sdk.cloudgame.CloudGameTestEnv;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.sdk.cloudgame.ui.CloudPlayerSdkCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    /** The host's shortcut target, as a game writes it. */
    public static class HostTarget extends ShortcutTargetActivity {
        static Intent launched;

        @Override
        public void onShortcutLaunch(Intent shortcutIntent) {
            launched = shortcutIntent;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    CloudGameTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = CloudGameTestEnv.start();
        env.init(new SdkConfig.Builder().setShortcutTargetClassName(HostTarget.class.getName()));
    }

    @After
    public void tearDown() {
        env.stop();
    }

    List<ShortcutInfo> pinned() {
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    /** The cloud's createShortcut action pins a shortcut; opened from the desktop it reaches the host's onShortcutLaunch. */
    @Test
    public void cloudActionPinsAShortcutThatLaunchesTheHostTarget() {
        CloudPlayerActivity player = Robolectric.buildActivity(CloudPlayerActivity.class).get();
        player.userPhoneId = "phone-1";
        new CloudPlayerSdkCallback(player).onActionMessage(
                "{\"action\":\"createShortcut\",\"appName\":\"My Game\",\"pkgName\":\"com.demo.game\"}");

        assertEquals(1, pinned().size());
        ShortcutInfo shortcut = pinned().get(0);
        assertEquals("My Game", shortcut.getShortLabel().toString());
        Intent intent = shortcut.getIntent();
        assertEquals(HostTarget.class.getName(), intent.getComponent().getClassName());

        HostTarget.launched = null;
        Robolectric.buildActivity(HostTarget.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.demo.game", HostTarget.launched.getStringExtra("pkgName"));
        assertEquals("phone-1", HostTarget.launched.getStringExtra("userPhoneId"));
    }

    /** A ROM whose launcher does not answer the permission check: the host hears it, nothing is pinned. */
    @Test
    public void unknownRomPermissionIsReportedAndNothingIsPinned() {
        ShadowBuild.setManufacturer("OPPO");
        List<Integer> permission = new ArrayList<>();
        ShortcutHelper.getInstance().createShortcut(app, HostTarget.class.getName(), "phone-1", "com.demo.game",
                "My Game", null, false, new IShortcutPermissionListener() {
                    @Override
                    public void onCreateShortcut(boolean success) {
                        permission.add(-100);
                    }

                    @Override
                    public void onPermissionResult(int result) {
                        permission.add(result);
                    }
                });
        assertEquals(List.of(IShortcutPermissionListener.PERMISSION_UNKNOWN), permission);
        assertTrue(pinned().isEmpty());
    }

    /** A launcher that cannot pin shortcuts: the host is told creation failed, nothing is pinned. */
    @Test
    public void launcherWithoutPinSupportReportsFailure() {
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        List<Boolean> created = new ArrayList<>();
        ShortcutHelper.getInstance().createShortcut(app, HostTarget.class.getName(), "phone-1", "com.demo.game",
                "My Game", null, false, new IShortcutPermissionListener() {
                    @Override
                    public void onCreateShortcut(boolean success) {
                        created.add(success);
                    }

                    @Override
                    public void onPermissionResult(int result) {
                    }
                });
        assertEquals(List.of(false), created);
        assertTrue(pinned().isEmpty());
    }

    /** A shortcut's intent without the launch flag is a plain open: the host is not told. */
    @Test
    public void plainOpenIsNotAShortcutLaunch() {
        HostTarget.launched = null;
        Robolectric.buildActivity(HostTarget.class, new Intent().putExtra("pkgName", "com.demo.game")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, HostTarget.launched);
    }
}
