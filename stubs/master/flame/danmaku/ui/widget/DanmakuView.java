/*
 * Stand-in, not the product: DanmakuFlameMaster (master.flame.danmaku, bilibili), the
 * scrolling-comment renderer, is not served by Maven Central. This keeps the members the
 * cloud-game live room calls: comments are kept with their times and drawn as plain text
 * scrolling right to left; no caching, layers or other comment types.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    /** How long a comment takes to cross the view. */
    public static final long DURATION_MS = 4000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private IDanmakus danmakus = new Danmakus();
    private volatile boolean prepared;
    private volatile boolean started;
    private volatile boolean paused;
    private long startedAt;
    private long pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** Reads the parser's comments, then reports prepared() on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        IDanmakus parsed = parser != null ? parser.getDanmakus() : null;
        danmakus = parsed != null ? parsed : new Danmakus();
        mainHandler.post(() -> {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        startedAt = SystemClock.uptimeMillis();
        started = true;
        paused = false;
        postInvalidate();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (started && paused) {
            startedAt += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            postInvalidate();
        }
    }

    public void release() {
        started = false;
        prepared = false;
        callback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The play clock: ms since start, not counting pauses. */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - startedAt;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
        postInvalidate();
    }

    public IDanmakus getDanmakus() {
        return danmakus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getCurrentTime();
        int line = 0;
        for (BaseDanmaku item : danmakus.items()) {
            long age = now - item.time;
            if (item.text == null || age < 0 || age > DURATION_MS) {
                continue;
            }
            paint.setColor(item.textColor);
            paint.setTextSize(item.textSize);
            float width = paint.measureText(item.text.toString()) + 2 * item.padding;
            float x = getWidth() - (getWidth() + width) * age / DURATION_MS;
            float y = (line % 4 + 1) * (item.textSize + 2 * item.padding);
            canvas.drawText(item.text.toString(), x + item.padding, y, paint);
            line++;
        }
        if (started && !paused) {
            postInvalidateDelayed(16);
        }
    }
}
