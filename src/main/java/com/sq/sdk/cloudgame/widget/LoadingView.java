package com.sq.sdk.cloudgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravex.telribex.R;
import com.zallevan.client.widget.BaseStartLoadingView;

/**
 * 简单的启动蒙版：进度条与百分比（Constants.getDefaultLoadingViewType() 为 1 时使用）
 */
public class LoadingView extends BaseStartLoadingView {

    public ProgressBar progressBar;
    public TextView textView;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.unisdk_view_cloud_play_loading;
    }

    @Override
    public void findViews(View view) {
        progressBar = view.findViewById(R.id.unisdk_loading_progress);
        textView = view.findViewById(R.id.unisdk_loading_text);
        view.findViewById(R.id.unisdk_loading_icon).setVisibility(GONE);
    }

    @Override
    public void notifyStartLoading() {
        notifyLoadingProgress(0, 0);
    }

    @Override
    public void notifyEndLoading() {
        notifyLoadingProgress(1, 100);
    }

    @Override
    public void notifyStopLoading() {
        notifyLoadingProgress(1, 100);
    }

    @Override
    public void notifyLoadingProgress(float progress, int percent) {
        progressBar.setProgress(percent);
        textView.setText(percent + "%");
    }
}
