/*
 * Click listener whose constructor ignores its controller argument and whose onClick does nothing.
 */
package com.sq.sdk.cloudgame.ui;

import android.view.View;

public class DanmakuClickListener implements View.OnClickListener {
    public DanmakuClickListener(DanmakuController danmakuController) {
    }

    @Override
    public void onClick(View view) {
    }
}
