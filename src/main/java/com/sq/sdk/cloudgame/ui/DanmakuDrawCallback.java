/*
 * Starts live danmaku once the view reports it is prepared: it marks the controller running,
 * starts the view, then launches a DanmakuSender on a new thread. The other draw callbacks are
 * ignored.
 */
package com.sq.sdk.cloudgame.ui;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DanmakuDrawCallback implements DrawHandler.Callback {
    public final DanmakuController danmakuController;

    public DanmakuDrawCallback(DanmakuController danmakuController) {
        super();
        this.danmakuController = danmakuController;
    }

    @Override
    public void prepared() {
        // running must be true before the sender thread starts, or the sender's while loop would
        // exit at once.
        DanmakuController.setRunning(danmakuController, true);
        danmakuController.danmakuView.start();
        new Thread(new DanmakuSender(danmakuController)).start();
    }

    @Override
    public void updateTimer(DanmakuTimer timer) {

    }

    @Override
    public void danmakuShown(BaseDanmaku danmaku) {

    }

    @Override
    public void drawingFinished() {

    }
}
