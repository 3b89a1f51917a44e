/*
 * Shows a loading overlay with a playing animation, a progress bar, a percentage label and a thumb
 * marker that follows the bar's fill edge. onStartLoading makes it visible and runs a progress
 * animator that updates these widgets on each frame. In fast-launch mode the animator holds at 30%
 * until onFinishLoading marks the player as streaming and resumes it. finishLoading then fades the
 * view out over mStopDuration, hides it, posts a message to the handler from setHandler and calls
 * the onFinishAnimationEnd hook.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CloudAppLoadingView extends FrameLayout {
    public static final String TAG = "AcsLoadingView";
    public GifView mLoadingAnimation;
    public LinearLayout mLoadingProgressTextContainer;
    public ProgressBar mLoadingProgress;
    public GifView mLoadingThumb;
    public TextView mLoadingProgressText;
    public Handler mHandler;
    /**
     * This is the progress animator's end value, set through setStartDuration. The animation runs
     * 200 ms shorter than this value, so it must stay above 200, because ValueAnimator rejects a
     * negative duration.
     */
    public int delayMillis = 1000;
    public int mStopDuration = 300;
    public boolean mFastLaunch = true;
    public ValueAnimator mProgressAnimator;
    public volatile AtomicBoolean mPlayerIsStreaming = new AtomicBoolean(false);
    /**
     * Records that the 30% hold has been applied, so pause is called only once.
     */
    public volatile AtomicBoolean mPaused = new AtomicBoolean(false);

    public CloudAppLoadingView(Context context) {
        this(context, null);
    }

    public CloudAppLoadingView(Context context,
                               AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public CloudAppLoadingView(Context context,
                               AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public boolean isFastLaunch() {
        return mFastLaunch;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setStartDuration(int durationMillis) {
        delayMillis = durationMillis;
    }

    public void setStopDuration(int durationMillis) {
        mStopDuration = durationMillis;
    }

    public void setFastLaunch(boolean fastLaunch) {
        mFastLaunch = fastLaunch;
    }

    public void initViews(Context context) {
        setBackgroundResource(R.drawable.streamsdk_loading_background);
        View view = View.inflate(context, getLayoutResId(), this);
        findViews(view);
    }

    public int getLayoutResId() {
        return R.layout.streamsdk_view_loading;
    }

    public void findViews(View view) {
        mLoadingAnimation = view.findViewById(R.id.loading_animation);
        mLoadingProgressTextContainer = view.findViewById(R.id.loading_progress_text_container);
        mLoadingProgress = view.findViewById(R.id.loading_progress);
        mLoadingThumb = view.findViewById(R.id.loading_thumb);
        mLoadingProgressText = view.findViewById(R.id.loading_progress_text);
    }

    public void finishLoading() {
        Log.info(TAG,"==========finishLoading=========");
        // The animator is resumed first and then the fade starts, so the bar keeps moving during
        // the fade, which lasts 300 ms by default.
        onFinishLoading();
        delayStopAnimation();
    }

    public void onStartLoading() {
        setVisibility(VISIBLE);
        if (mLoadingAnimation != null) {
            mLoadingAnimation.play();
        }
        startProgressAnimation();
    }

    /**
     * Nothing calls this automatically, so the owner must call it. Cancelling stops later frames
     * from touching the views.
     */
    public void onDetached() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }

    private void startProgressAnimation() {
        mProgressAnimator = ValueAnimator.ofInt(0, delayMillis);
        mProgressAnimator.setDuration(delayMillis - 200);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int progressValue = (int) animation.getAnimatedValue();
                    float progress = progressValue / (float) delayMillis;
                    int percent = (int) (progress * 100);
                    // With the default 1000, a value of 300 gives progress 0.3 and percent 30.
                    mLoadingProgress.setProgress(percent);
                    mLoadingProgressText.setText(String.format("%s", percent + "%"));
                    // Centres the thumb on the fill edge: on a 600 px bar with a 40 px thumb,
                    // progress 0.3 gives 180 - 20 = 160.
                    int progressWidth = (int) (progress * mLoadingProgress.getWidth()) - mLoadingThumb.getWidth()/2;
                    // Near the start the centred position is negative, so the frame ends here and
                    // the thumb stays put. This return also skips the fast-launch check below for
                    // that frame.
                    if (progressWidth < 0) return;
                    mLoadingThumb.setX(progressWidth);
                    if (isFastLaunch()) {
                        int progressValueInt = (int) ((progressValue / (float) delayMillis) * 100);
                        Log.info(TAG, "===progressValue====" + progressWidth);
                        // hold at 30% until the player starts streaming
                        if (progressValueInt >= 30 && !mPlayerIsStreaming.get() && !mPaused.get()) {
                            mProgressAnimator.pause();
                            mPaused.set(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mProgressAnimator.start();
    }

    private void delayStopAnimation() {
        stopLoadingAnimation();
    }

    private void stopLoadingAnimation() {
        if (mLoadingAnimation != null) {
            mLoadingAnimation.pause();
        }
        // Alpha runs from 1 to 0, and the view only becomes GONE when the fade ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).setDuration(mStopDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
                showFloatMenu();
                onFinishAnimationEnd();
            }
        });
        animator.start();
    }

    private void showFloatMenu(){
        if (mHandler != null) {
            // When no handler is set, only a log line is written.
            mHandler.obtainMessage(5013).sendToTarget();
        } else {
            Log.info(TAG, " ===== showFloatMenu mHandler is null ==== ");
        }
    }

    /**
     * Empty hook for subclasses, run after the view is hidden and the handler message has been
     * sent.
     */
    public void onFinishAnimationEnd() {

    }

    public void onFinishLoading() {
        // The streaming flag must be set before resuming, so that the resumed frames no longer
        // meet the 30% pause condition.
        mPlayerIsStreaming.set(true);
        mPaused.set(false);
        if (isFastLaunch() && mProgressAnimator != null) {
            //start resume
            Log.info(TAG,"==========resume=========");
            mProgressAnimator.resume();
        }
    }

    /**
     * Hides the view at once, without the fade, the handler message or the end hook.
     */
    public void onError(String error) {
        setVisibility(GONE);
        mPaused.set(false);
    }


}
