package com.cylara.acsdk.media.play;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.player.InputListener;
import com.cylara.utils.BSLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurfaceViewInputTest {
    @Test
    public void playerViewReportsItsSizeAndTouches() {
        assertBoundViewReportsItsSizeAndTouches(new SurfaceViewInput(),
                new SurfaceView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void textureViewPlayerReportsItsSizeAndTouches() {
        assertBoundViewReportsItsSizeAndTouches(new TextureViewInput(),
                new TextureView(RuntimeEnvironment.getApplication()));
    }

    private static void assertBoundViewReportsItsSizeAndTouches(ViewInput input, View view) {
        BSLog.setup();
        final List<String> touches = new ArrayList<>();
        view.layout(0, 0, 1280, 720);
        input.invoke("setUICallback", new InputListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touches.add(event.getX() + "," + event.getY());
                return true;
            }

            @Override
            public boolean onKey(View v, KeyEvent event) {
                return false;
            }
        });
        input.invoke("bindVideoView", view);
        assertEquals(1280, AcsInput.viewWidth);
        assertEquals(720, AcsInput.viewHeight);

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 50f, 0);
        view.dispatchTouchEvent(down);
        assertEquals("[100.0,50.0]", touches.toString());

        input.invoke("bindVideoView", null);
        view.dispatchTouchEvent(down);
        assertEquals(1, touches.size());
    }
}
