/*
 * Stand-in, not the product: DanmakuFlameMaster (master.flame.danmaku, bilibili), the
 * scrolling-comment renderer, is not served by Maven Central. This keeps the members the
 * cloud-game live room calls: comments are kept with their times and drawn as plain text
 * scrolling right to left; no caching, layers or other comment types.
 */
package master.flame.danmaku.danmaku.model;

/** One comment: its text, style and the time (ms on the view's clock) it enters. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public CharSequence text;
    public int padding;
    public float textSize;
    public boolean isLive;
    public int textColor;
    public long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
