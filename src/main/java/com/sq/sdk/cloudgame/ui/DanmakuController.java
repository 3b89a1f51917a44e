/*
 * Holds shared state for scrolling danmaku: the rendering context and view, a running flag, and
 * the pool of texts to show. DanmakuDrawCallback sets running and starts a DanmakuSender thread,
 * which reads all of these fields.
 */
package com.sq.sdk.cloudgame.ui;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmakuController {
    /**
     * Parser that returns an empty Danmakus set, so the view starts with no preloaded items and
     * shows only those added live.
     */
    public BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        public IDanmakus parse() {
            return new Danmakus();
        }
    };

    public DanmakuContext danmakuContext;
    public DanmakuView danmakuView;
    public boolean running;

    public List<String> texts = new ArrayList<>();

    public static boolean setRunning(DanmakuController danmakuController, boolean running) {
        danmakuController.running = running;
        return running;
    }
}
