package com.sq.sdk.cloudgame.widget;

import android.view.View;

/**
 * 把导航栏等控件的点击交给当前的云游戏界面（CloudPlayerActivity.onClick）
 */
public final class FloatMenuClickDispatcher {

    public View.OnClickListener clickListener;

    public static final class Holder {
        public static final FloatMenuClickDispatcher INSTANCE = new FloatMenuClickDispatcher();
    }

    public void onClickedListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void dispatchClick(View view) {
        View.OnClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
