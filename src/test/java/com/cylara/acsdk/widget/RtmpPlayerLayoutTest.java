package com.cylara.acsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylara.acsdk.media.play.SurfaceViewPlayer;
import com.cylara.acsdk.rtmp.ShadowRTMP;
import com.cylara.utils.BSLog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRTMP.class)
public class RtmpPlayerLayoutTest {
    @Test
    public void playPullsTheStreamIntoThePlayerAndReportsPlaying() throws Exception {
        BSLog.setup();
        ShadowRTMP.reset();
        final boolean[] playing = new boolean[1];
        RtmpPlayerLayout layout = new RtmpPlayerLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void onPlaying() {
                playing[0] = true;
            }
        };
        // AVC sequence header, then a key frame
        ShadowRTMP.tags.add(new byte[] {0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1f, (byte) 0xff, (byte) 0xe1,
                0, 2, 0x67, 0x42, 1, 0, 2, 0x68, (byte) 0xce});
        ShadowRTMP.tags.add(new byte[] {0x17, 1, 0, 0, 0, 0, 0, 0, 2, 0x65, (byte) 0x88});
        layout.play("rtmp://127.0.0.1/live/pull", false);
        layout.surfaceCallback.surfaceCreated(layout.surfaceView.getHolder());
        for (int i = 0; i < 500 && !playing[0]; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(playing[0]);
        assertEquals("rtmp://127.0.0.1/live/pull", layout.titleView.getText().toString());
        assertEquals("rtmp://127.0.0.1/live/pull", ShadowRTMP.connectedUrl);
        // feature 901: the pulled video goes to the SurfaceView decoder bound to the layout's view
        assertSame(layout.surfaceView, ((SurfaceViewPlayer) layout.streamPlayer.secondaryChain.peek()).surfaceView);
        layout.stop();
        assertEquals(false, layout.isPlaying);
    }
}
