package com.sq.sdk.cloudgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.galravex.telribex.R;
import com.sq.sdk.cloudgame.callback.RecentClickWatcher;
import com.sq.sdk.cloudgame.widget.FloatMenuClickDispatcher;
import com.sq.sdk.cloudgame.widget.nav.NavigatorBarWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CloudPlayerUiTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The resolution dialog (DialogUtils.showSelectedDialog) reports a choice only when it changed. */
    @Test
    public void resolutionDialogReportsOnlyAChangedChoice() {
        List<Integer> chosen = new ArrayList<>();
        RsTypeDialog dialog = new RsTypeDialog(app, R.layout.unisdk_dialog_select, chosen::add);
        RadioGroup group = dialog.typeGroup;
        group.check(R.id.sq_cloudplay_ctrl_dialog_rs_type_720);
        View confirm = dialog.dialog.findViewById(R.id.sq_cloudplay_ctrl_dialog_rs_confirm);
        confirm.performClick();
        assertEquals(List.of(R.id.sq_cloudplay_ctrl_dialog_rs_type_720), chosen);
        assertFalse(dialog.dialog.isShowing());

        dialog.dialog.show();
        confirm.performClick();
        assertEquals("the same choice again is not reported", 1, chosen.size());
    }

    /** The nav bar's keys reach the player's click handler; -1 toggles the bar. */
    @Test
    public void navigatorBarDispatchesKeysAndToggles() {
        List<Integer> clicked = new ArrayList<>();
        FloatMenuClickDispatcher.Holder.INSTANCE.onClickedListener(v -> clicked.add(v.getId()));
        NavigatorBarWidget bar = new NavigatorBarWidget(app);
        bar.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_home).performClick();
        bar.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_back).performClick();
        assertEquals(List.of(R.id.sq_cloudplay_ctrl_sys_nav_bar_home, R.id.sq_cloudplay_ctrl_sys_nav_bar_back), clicked);

        bar.updateVisibility(-1);
        assertEquals(View.GONE, bar.getVisibility());
        bar.updateVisibility(-1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        FloatMenuClickDispatcher.Holder.INSTANCE.onClickedListener(null);
    }

    /** The recents key (system dialogs closed for "recentapps") reaches the watcher's listener, home apart. */
    @Test
    public void recentsAndHomeKeysAreTold() {
        List<String> keys = new ArrayList<>();
        RecentClickWatcher watcher = new RecentClickWatcher(app, new RecentClickWatcher.Listener() {
            @Override
            public void onRecentClick() {
                keys.add("recent");
            }

            @Override
            public void onHomeClick() {
                keys.add("home");
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("recent", "home"), keys);
        app.unregisterReceiver(watcher.receiver);
        assertTrue(watcher.context == app);
    }
}
