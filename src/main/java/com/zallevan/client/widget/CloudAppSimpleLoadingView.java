/*
 * A loading overlay that shows a single-color, round-capped stroke spinner inside an inflated
 * layout. initViews builds the LoadingDrawable and puts it into the image view. onStartLoading
 * makes the view visible and starts the drawable, and onFinishAnimationEnd stops it after the
 * parent's own finish handling.
 */
package com.zallevan.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zallevan.client.utils.Utils;
import com.galravex.telribex.R;

public class CloudAppSimpleLoadingView extends CloudAppLoadingView {

    public LoadingDrawable loadingDrawable;
    public ImageView loadingImage;

    public CloudAppSimpleLoadingView(Context context) {
        this(context, null);
    }

    public CloudAppSimpleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudAppSimpleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {
        setBackgroundResource(R.drawable.streamsdk_loading_background);
        View sv = View.inflate(context, R.layout.streamsdk_simple_view_loading, this);
        loadingImage = sv.findViewById(R.id.loading_image);
        loadingDrawable = new LoadingDrawable(context);

        // The 3dp stroke is converted to pixels, so the ring keeps the same thickness on every
        // screen density.
        int dpToPx = Utils.dpToPx(context, 3);
        loadingDrawable.setStrokeWidth(dpToPx);

        int[] doubleColors = new int[1];
        doubleColors[0] = Color.parseColor("#386bf3");
        loadingDrawable.setColors(doubleColors);

        loadingDrawable.setStrokeCap(Paint.Cap.ROUND);
        loadingImage.setImageDrawable(loadingDrawable);

    }

    @Override
    public void onFinishAnimationEnd() {
        super.onFinishAnimationEnd();
        // The null check covers a finish or start call that arrives before initViews has created
        // the drawable.
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    @Override
    public void onStartLoading() {
        // The view is made visible before the drawable starts, so the spinner animates on screen
        // and not while hidden.
        setVisibility(VISIBLE);
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
    }
}
