/*
 * Stand-in, not the product: DanmakuFlameMaster (master.flame.danmaku, bilibili), the
 * scrolling-comment renderer, is not served by Maven Central. This keeps the members the
 * cloud-game live room calls: comments are kept with their times and drawn as plain text
 * scrolling right to left; no caching, layers or other comment types.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Settings of a danmaku view and the factory of its comments. */
public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type) {
            return new BaseDanmaku(type);
        }
    }
}
