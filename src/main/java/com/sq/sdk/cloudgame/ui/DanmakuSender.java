/*
 * Background loop that, while the controller is running, picks a random text from the pool, builds
 * a right-to-left scrolling live danmaku stamped with the view's current time, adds it to the
 * view, then sleeps before the next one.
 */
package com.sq.sdk.cloudgame.ui;

import android.graphics.Color;

import java.util.Random;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuSender implements Runnable {
    public final DanmakuController danmakuController;

    public DanmakuSender(DanmakuController danmakuController) {
        super();
        this.danmakuController = danmakuController;
    }

    @Override
    public void run() {
        while (danmakuController.running) {
            // texts must not be empty: nextInt(0) throws IllegalArgumentException and ends the
            // thread.
            int n = new Random().nextInt(danmakuController.texts.size());
            String text = danmakuController.texts.get(n);
            // Checked again so nothing is added if running was cleared while the text was being
            // picked.
            if (danmakuController.running) {
                BaseDanmaku danmaku = danmakuController.danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
                danmaku.text = text;
                danmaku.padding = 6;
                danmaku.textSize = 56;
                danmaku.isLive = true;
                danmaku.textColor = Color.WHITE;
                danmaku.setTime(danmakuController.danmakuView.getCurrentTime());
                danmakuController.danmakuView.addDanmaku(danmaku);
            }
            // The delay is 500 ms plus the picked index, e.g. index 3 gives 503 ms; an interrupt
            // is printed and the loop goes on.
            try {
                // wait a random delay before the next danmaku
                Thread.sleep(n + 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
