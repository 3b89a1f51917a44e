package com.weltania.android.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevia.sdk.ChannelHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BRUIFloatingTest {
    private ChannelHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    @Test
    public void theBallShowsHidesAndComesBackLater() throws Exception {
        host = ChannelHost.start(true);
        BRUIFloating ball = BRUIFloating.getInstance();
        ball.updateFloating(true);
        assertNotNull(ball.getParent());
        ball.setHidden(true);
        assertNull(ball.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotNull(ball.getParent());
        ball.updateFloating(false);
        assertNull(ball.getParent());
    }
}
