/*
 * Stand-in, not the product: DanmakuFlameMaster (master.flame.danmaku, bilibili), the
 * scrolling-comment renderer, is not served by Maven Central. This keeps the members the
 * cloud-game live room calls: comments are kept with their times and drawn as plain text
 * scrolling right to left; no caching, layers or other comment types.
 */
package master.flame.danmaku.danmaku.model;

/** The play clock of a danmaku view, in milliseconds. */
public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        currMillisecond = curr;
        return curr;
    }
}
