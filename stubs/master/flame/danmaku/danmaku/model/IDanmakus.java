/*
 * Stand-in, not the product: DanmakuFlameMaster (master.flame.danmaku, bilibili), the
 * scrolling-comment renderer, is not served by Maven Central. This keeps the members the
 * cloud-game live room calls: comments are kept with their times and drawn as plain text
 * scrolling right to left; no caching, layers or other comment types.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

/** A set of comments. */
public interface IDanmakus {
    void addItem(BaseDanmaku item);

    List<BaseDanmaku> items();

    int size();
}
