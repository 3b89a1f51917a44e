package com.sq.sdk.cloudgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/** The live room's danmaku: once the view is prepared, the room's messages scroll across it. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuSendTest {

    @Test
    public void preparedViewReceivesRoomMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DanmakuController controller = new DanmakuController();
        controller.texts.add("welcome");
        controller.danmakuView = new DanmakuView(activity);
        controller.danmakuContext = DanmakuContext.create();
        controller.danmakuView.setCallback(new DanmakuDrawCallback(controller));
        controller.danmakuView.prepare(controller.parser, controller.danmakuContext);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.running);
        long deadline = System.currentTimeMillis() + 5000;
        while (controller.danmakuView.getDanmakus().size() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        controller.running = false;

        BaseDanmaku shown = controller.danmakuView.getDanmakus().items().get(0);
        assertEquals("welcome", shown.text.toString());
        assertEquals(BaseDanmaku.TYPE_SCROLL_RL, shown.type);
        assertEquals(Color.WHITE, shown.textColor);
        assertTrue(shown.isLive);
    }
}
