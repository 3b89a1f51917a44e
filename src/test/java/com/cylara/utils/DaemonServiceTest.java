package com.cylara.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

    @Test
    public void startDaemonStartsTheForegroundServiceWithItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        DaemonService.startDaemon(app, android.R.drawable.ic_dialog_info, "Cloud game", "streaming");

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());

        DaemonService service = Robolectric.buildService(DaemonService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Cloud game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("streaming", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getPackageName(), n.getChannelId());
    }
}
