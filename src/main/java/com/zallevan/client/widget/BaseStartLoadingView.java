/*
 * Shows a full-screen loading overlay with a progress animation while a streamed app starts, then
 * fades the overlay out. Subclasses supply the layout, the view lookup and the notify callbacks.
 * The base class drives a ValueAnimator and reports each update as a fraction and a percent.
 * startLoading makes the view visible and starts the animator. finishLoading marks the player as
 * streaming, resumes a paused animator and fades the view over mStopDuration. After the fade the
 * view goes GONE and, if a handler was set, a message is sent to it.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.galravex.telribex.R;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseStartLoadingView extends FrameLayout {
    public boolean mIsLoading;
    public String TAG = "BaseStartLoadingView";
    public Handler mHandler;
    public int mProgressMaxMillis = 2000; //default is 2 seconds
    public int mStopDuration = 100; //default is 100ms
    public boolean mFastLaunch = true;
    public long mLastProgressTime;
    /**
     * Progress is reported only when more than this many milliseconds of uptime have passed since
     * mLastProgressTime.
     */
    public final int PROGRESS_TIMESTAMP = 100;//100ms
    public ValueAnimator mProgressAnimator;
    /**
     * Set by onFinishLoading; in fast-launch mode it decides whether the animation holds near 99%
     * or jumps to the end.
     */
    public volatile AtomicBoolean mPlayerIsStreaming = new AtomicBoolean(false);
    /**
     * Marks that the animator was paused at 99%, so the pause happens only once until
     * onFinishLoading or onError clears it.
     */
    public volatile AtomicBoolean mPaused = new AtomicBoolean(false);

    public BaseStartLoadingView(Context context) {
        this(context, null);
    }

    public BaseStartLoadingView(Context context,
                                AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public BaseStartLoadingView(Context context,
                                AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        // getLayoutResId and findViews are called here, during construction, before a subclass's
        // own field initializers have run.
        initView(context);
    }

    public BaseStartLoadingView(Context context,
                                AttributeSet attrs,
                                int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Returns null below API 17, because the blur is only attempted from that level up, so callers
     * must handle null.
     */
    public static Bitmap blurBP(Context context, Bitmap src, float radius) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bitmap = Utils.blurBitmap(context, src, radius);
        }
        return bitmap;
    }

    public boolean isFastLaunch() {
        return mFastLaunch;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setStartDuration(int durationMillis) {
        mProgressMaxMillis = durationMillis;
    }

    public void setStopDuration(int durationMillis) {
        mStopDuration = durationMillis;
    }

    public void setFastLaunch(boolean fastLaunch) {
        mFastLaunch = fastLaunch;
    }

    private void initView(Context context) {
        TAG = this.getClass().getSimpleName();
        setBackgroundResource(getBackgroundResource());
        // With this view as the root, the inflated layout is attached as a child, and the view
        // returned is this container.
        View view = View.inflate(context, getLayoutResId(), this);
        findViews(view);
    }

    abstract public int getLayoutResId();

    abstract public void findViews(View view);

    public void startLoading() {
        mIsLoading = true;
        onStartLoading();
        // Without fast launch the fade is scheduled now, mProgressMaxMillis later, whether or not
        // finishLoading is ever called.
        if (!isFastLaunch()) {
            delayStopAnimation();
        }
    }

    public void finishLoading() {
        mIsLoading = false;
        onFinishLoading();
        // In fast-launch mode this fades immediately; otherwise it posts a second delayed fade.
        delayStopAnimation();
    }

    private boolean isInternalLoopProgress() {
        // mLastProgressTime starts at 0, so once uptime passes 100 ms this returns true.
        if (SystemClock.uptimeMillis() - mLastProgressTime > PROGRESS_TIMESTAMP) {
            return true;
        }
        return false;
    }

    private void onStartLoading() {
        setVisibility(VISIBLE);
        notifyStartLoading();
        startProgressAnimation();
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void onDetached() {
        mIsLoading = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }

    private void startProgressAnimation() {
        // Values run from 0 to mProgressMaxMillis, but the duration is 200 ms shorter. For
        // example, the default 2000 gives values 0..2000 over 1800 ms.
        mProgressAnimator = ValueAnimator.ofInt(0, mProgressMaxMillis);
        mProgressAnimator.setDuration(mProgressMaxMillis - 200);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int progressValue = (int) animation.getAnimatedValue();
                    // Example: an animated value of 1990 with a maximum of 2000 gives 0.995 and
                    // percent 99.
                    float progress = progressValue / (float) mProgressMaxMillis;
                    int percent = (int) (progress * 100);
                    if (isInternalLoopProgress()) {
                        notifyLoadingProgress(progress, percent);
                        if (isFastLaunch()) {
                            // hold at 99% until the player starts streaming
                            if ((int) ((progressValue / (float) mProgressMaxMillis) * 100) >= 99 && !mPlayerIsStreaming.get() && !mPaused.get()) {
                                // Holding here keeps the bar at 99% until onFinishLoading resumes
                                // the animator.
                                mProgressAnimator.pause();
                                mPaused.set(true);
                            } else if (mPlayerIsStreaming.get() && progress < 1) {
                                // setCurrentFraction exists only from API 22; on older devices the
                                // animator just runs on to its end.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                                    mProgressAnimator.setCurrentFraction(1);
                                }
                                // Resetting to 0 keeps later updates passing the time check.
                                mLastProgressTime = 0;
                                Log.info(TAG, "onAnimationUpdate==> launched set 100 end ");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mProgressAnimator.start();
    }


    public abstract void notifyStartLoading();

    private void delayStopAnimation() {
        if (isFastLaunch()) {
            stopLoadingAnimation();
            return;
        }
        // without fast launch the progress runs its whole time before the view fades
        postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoadingAnimation();
            }
        }, mProgressMaxMillis);
    }

    private void stopLoadingAnimation() {
        notifyStopLoading();
        // The fade changes only alpha and leaves it at 0 after it ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).setDuration(mStopDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The order after the fade is: hide the view, notify the subclass, signal the
                // handler, then call the View's onAnimationEnd hook.
                setVisibility(GONE);
                notifyEndLoading();
                showFloatMenu();
                BaseStartLoadingView.this.onAnimationEnd();
            }
        });
        animator.start();
    }

    public abstract void notifyEndLoading();

    public abstract void notifyStopLoading();

    public abstract void notifyLoadingProgress(float progress, int percent);

    public Activity getActivity() {
        Context context = getContext();
        // Walks the chain of wrapped base contexts until it finds an Activity, and returns null if
        // there is none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void onFinishLoading() {
        mPlayerIsStreaming.set(true);
        mPaused.set(false);
        if (isFastLaunch() && mProgressAnimator != null) {
            //start resume
            mProgressAnimator.resume();
        }
    }

    public void onError(String error) {
        // Hides the view at once, with no fade and no stop or end callbacks.
        mIsLoading = false;
        setVisibility(GONE);
        mPaused.set(false);
    }

    public void back() {
        try {
            Log.info(TAG, "----- loadingView back -----");
            // 关闭小程序
            CloudAppClient.stop();
            // 关闭loading
            finishLoading();
            CloudAppClientInternal.postFailure(5021201, Utils.getLocalizedString(String.valueOf(5021201), "back"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFloatMenu(){
        if (mHandler != null) {
            // Message code 5013 goes to the handler set through setHandler; nothing is sent if no
            // handler was set.
            Message message = mHandler.obtainMessage(5013);
            message.sendToTarget();
        }
    }

    public int getBackgroundResource() {
        return R.drawable.streamsdk_loading_background;
    }

    /**
     * Returns null by default; subclasses may return a bitmap, for example one built with blurBP.
     */
    public Bitmap getBlurBackgroundBitmap() {
        return null;
    }
}
