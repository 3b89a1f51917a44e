package com.sq.sdk.cloudgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravex.telribex.R;
import com.zallevan.client.widget.BaseStartLoadingView;

/**
 * 云游戏启动的进度蒙版：图标、进度条与提示语，可由 LoadingUIConfig 定制
 */
public class CloudPlayLoadingView extends BaseStartLoadingView {

    public ImageView iconView;
    public ProgressBar progressBar;
    public ImageView progressThumb;
    public TextView textView;

    public CloudPlayLoadingView(Context context) {
        super(context);
    }

    public CloudPlayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.unisdk_view_cloud_play_loading;
    }

    @Override
    public void findViews(View view) {
        iconView = view.findViewById(R.id.unisdk_loading_icon);
        progressBar = view.findViewById(R.id.unisdk_loading_progress);
        progressThumb = view.findViewById(R.id.unisdk_loading_progress_thumb);
        textView = view.findViewById(R.id.unisdk_loading_text);
    }

    @Override
    public void notifyStartLoading() {
        progressBar.setProgress(0);
    }

    @Override
    public void notifyEndLoading() {
        progressBar.setProgress(100);
    }

    @Override
    public void notifyStopLoading() {
        progressBar.setProgress(100);
    }

    @Override
    public void notifyLoadingProgress(float progress, int percent) {
        progressBar.setProgress(percent);
    }

    public void setLoadingGifIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLoadingPngIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }

    public void setLoadingProgressGifThumb(int resId) {
        progressThumb.setImageResource(resId);
    }

    public void setLoadingProgressPngThumb(int resId) {
        progressThumb.setImageResource(resId);
    }

    public void setLoadingTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setLoadingTextSize(int sizeSp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
