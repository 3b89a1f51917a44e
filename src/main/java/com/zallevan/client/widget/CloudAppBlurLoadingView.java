/*
 * Shows a screen thumbnail, blurred when possible, behind a spinning image and a text label. When
 * loading starts the spinner appears at once if no thumbnail is set, or after showLoadingDelay if
 * one is. Finishing cancels the rotation, hides both widgets and drops any pending delayed start.
 * The progress, stop and end hooks from the base are left empty.
 */
package com.zallevan.client.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravex.telribex.R;

public class CloudAppBlurLoadingView extends BaseStartLoadingView {

    public TextView loadingText;
    public ObjectAnimator rotationAnimator;
    public ImageView screenThumb;
    public Bitmap blurBackground;
    public ImageView loadingImage;
    /**
     * Milliseconds to wait before showing the spinner when a thumbnail is present.
     */
    public long showLoadingDelay = 2000;

    public long getShowLoadingDelay() {
        return showLoadingDelay;
    }

    public void setShowLoadingDelay(long showLoadingDelay) {
        this.showLoadingDelay = showLoadingDelay;
    }

    public CloudAppBlurLoadingView(Context context) {
        super(context);
    }

    public CloudAppBlurLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudAppBlurLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void notifyStartLoading() {
        // The base calls this when loading starts, right after making the view visible.
        onStartLoading();
    }

    @Override
    public void notifyEndLoading() {

    }

    @Override
    public void notifyStopLoading() {

    }

    @Override
    public void notifyLoadingProgress(float progress, int percent) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.streamsdk_blur_view_loading;
    }

    @Override
    public void findViews(View rootView) {
        // This runs inside the base constructor, before this class's field initializers, so it
        // only looks up views.
        initViews(rootView.getContext(), rootView);
    }

    public void initViews(Context context, View rootView) {
        screenThumb = rootView.findViewById(R.id.screen_thumb);
        loadingImage = rootView.findViewById(R.id.loading_image);
        loadingText = rootView.findViewById(R.id.loading_text);
    }

    @Override
    public void onFinishLoading() {
        // This replaces the base version without calling it, so only the spinner, the label and
        // the pending delayed start are handled here.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        loadingImage.setVisibility(INVISIBLE);
        loadingText.setVisibility(INVISIBLE);
        // Removing the runnable stops a delayed start from showing the spinner again after loading
        // has finished.
        loadingImage.removeCallbacks(showLoadingRunnable);
    }

    public void onStartLoading() {
        // No drawable means no thumbnail was set, so the spinner appears at once instead of after
        // the delay.
        if (screenThumb.getDrawable() == null) {
            startRotationAnimation();
        } else {
            loadingImage.postDelayed(showLoadingRunnable, showLoadingDelay);
        }
    }

    public Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            startRotationAnimation();
        }
    };

    private void startRotationAnimation() {
        loadingImage.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);

        // One full turn per second, repeated until onFinishLoading cancels it.
        rotationAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 360);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.start();
    }

    public void setScreenThumb(Bitmap screenThumb) {
        if (this.screenThumb == null) {
            Log.e(CloudAppBlurLoadingView.class.getSimpleName(), "The mScreenThumb has not init return");
            return;
        }
        Bitmap blurBitmap = null;
        // When blurring yields null, as it always does below API 17, the unblurred bitmap is shown
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blurBitmap = blurBP(getContext(), screenThumb, 24);
        }
        if (blurBitmap != null) {
            this.screenThumb.setImageBitmap(blurBitmap);
            // Whichever image is shown is kept, so getBlurBackgroundBitmap returns that same
            // image.
            blurBackground = blurBitmap;
        } else {
            this.screenThumb.setImageBitmap(screenThumb);
            blurBackground = screenThumb;
        }
    }

    public void setScreenThumb(String screenThumbPath) {
        if (TextUtils.isEmpty(screenThumbPath)) {
            Log.d(CloudAppBlurLoadingView.class.getSimpleName(),
                    " setScreenThumb screenThumbPath is null");
            return;
        }
        // decodeFile returns null for a missing or undecodable file, and that null is passed on
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(screenThumbPath);
        setScreenThumb(bitmap);
    }

    @Override
    public Bitmap getBlurBackgroundBitmap() {
        return blurBackground;
    }
}
