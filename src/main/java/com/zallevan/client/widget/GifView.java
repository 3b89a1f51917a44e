/*
 * Plays an animated GIF from a raw resource by decoding it into a Movie and redrawing its frames
 * in a loop. The constructor reads the gif resource id and paused flag from styled attributes and
 * decodes the stream. onMeasure shrinks the movie to fit the size constraints and stores the scale
 * and scaled size, which onLayout then uses to center it. Each unpaused onDraw derives the frame
 * time from uptime, draws that frame and schedules another draw only while the visible flag is
 * set. pause and play freeze and resume playback by shifting the start time.
 */
package com.zallevan.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galravex.telribex.R;

import java.io.InputStream;

public class GifView extends View {
    public int gifResId = 0;// Gif资源文件
    public Movie movie = null;// 定义Movie对象
    public long movieStart = 0;// 开始播放时间
    public int currentTime = 0;// 当前播放时间
    public float offsetX = 0;// X轴偏移量--居中
    public float offsetY = 0;// Y轴偏移量--居中
    public float scale = 0;// 缩放量
    public int scaledWidth = 0;//缩放后的宽
    public int scaledHeight = 0;//缩放后的高
    public volatile boolean paused = false;//暂停标记
    public boolean visible = true;//是否可见标记

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 根据传进来的Gif图片资源，初始化Movie
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Movie frames are drawn on a software layer rather than through hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        //获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, R.style.Widget_GifView);
        // -1 marks "no gif", so when the attribute is absent no decoding happens and movie stays
        // null.
        gifResId = typedArray.getResourceId(R.styleable.GifView_gif, -1);
        paused = typedArray.getBoolean(R.styleable.GifView_paused, false);
        typedArray.recycle();
        if (gifResId != -1) {// 如果存在图片
            InputStream is = getResources().openRawResource(gifResId);// 获得图片的流
            movie = Movie.decodeStream(is);// 解析流
        }
    }

    /**
     * 更新播放时间
     */
    private void updateTime() {
        long now = SystemClock.uptimeMillis();// 当前时间
        // Zero means playback has not started, so the first draw anchors the clock.
        if (movieStart == 0) {
            movieStart = now;
        }// 如果第一次播放
        int duration = movie.duration();// 获得图片总时长
        // A zero duration would make the modulo below divide by zero.
        if (duration == 0) {
            duration = 2000;// 若获取不到，设置为2s
        }
        // Example: start 1000, now 3500 and duration 2000 give frame time 500, so the animation
        // loops.
        currentTime = (int) ((now - movieStart) % duration);// 计算当前的播放位置
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {// 如果Movie存在
            if (!paused){
                updateTime();// 更新时间
                drawFrame(canvas);// 绘制当前帧
                // Scheduling the next draw here keeps the loop going, while the paused branch
                // draws the frozen frame only once.
                postInvalidateIfVisible();
            }else {
                drawFrame(canvas);// 绘制当前帧
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //计算居中
        offsetX = (getWidth() - scaledWidth) / 2.0f;
        offsetY = (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) { // 如果Movie存在则按需缩小图片
            int w = movie.width();// 获取图片宽度
            int h = movie.height();// 获取图片高度
            float sWidth = 1;// X轴缩放量默认1
            float sHeight = 1;// Y轴缩放量默认1
            // UNSPECIFIED means no bound, and the movie is only ever shrunk, never enlarged.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxW = MeasureSpec.getSize(widthMeasureSpec);// 获取指定的最大宽度
                if (w > maxW) {
                    sWidth = (float) w / maxW;
                }
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maxH = MeasureSpec.getSize(heightMeasureSpec);// 获取指定的最大高度
                if (h > maxH) {
                    sHeight = (float) h / maxH;
                }
            }

            // Example: a 400x300 movie in 200x300 gives sWidth 2 and sHeight 1, so scale 0.5 and
            // size 200x150.
            scale = 1 / Math.max(sWidth, sHeight);//取最大的X轴或者Y轴缩放量

            //按比例重新缩放
            scaledWidth = (int) (w * scale);
            scaledHeight = (int) (h * scale);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }


    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning visible back on restarts the draw loop, which stops once visible is false.
        visible = screenState == SCREEN_STATE_ON;
        postInvalidateIfVisible();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        postInvalidateIfVisible();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        postInvalidateIfVisible();
    }

    /**
     * 绘制当前帧
     */
    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);// 设置要显示的当前帧
        canvas.save();
        canvas.scale(scale, scale);
        // Offsets are divided by scale because the canvas is scaled, e.g. offset 50 at scale 0.5
        // becomes 100, which lands at 50 on screen.
        movie.draw(canvas, offsetX / scale, offsetY / scale);// 绘制帧视图
        canvas.restore();
    }

    public void setGif(int resId) {
        // movieStart is not reset, so a new movie continues from the elapsed time modulo its own
        // duration.
        if (resId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(resId));// 解析流
            requestLayout();
            invalidate();
        }
    }

    public void pause(){
        if (!paused) {
            paused = true;
            invalidate();
        }
    }

    public void play(){
        if (paused) {
            paused = false;
            // Example: paused at frame 700, resuming at uptime 5000 sets start 4300, so the next
            // frame time is 700 again.
            movieStart = SystemClock.uptimeMillis() - currentTime;
            invalidate();
        }
    }

    private void postInvalidateIfVisible(){
        if (visible){
            // postInvalidateOnAnimation exists from API 16 and times the redraw to the next
            // animation frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }
}
