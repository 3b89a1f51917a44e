/*
 * Stand-in, not the product: DanmakuFlameMaster (master.flame.danmaku, bilibili), the
 * scrolling-comment renderer, is not served by Maven Central. This keeps the members the
 * cloud-game live room calls: comments are kept with their times and drawn as plain text
 * scrolling right to left; no caching, layers or other comment types.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    /** What the view reports to its owner. */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
