package com.sq.sdk.cloudgame.widget.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravex.telribex.R;
import com.sq.sdk.cloudgame.widget.FloatMenuClickDispatcher;

/**
 * 云手机的虚拟导航栏：返回、主页、最近任务，点击交给 FloatMenuClickDispatcher
 */
public class NavigatorBarWidget extends LinearLayout {

    public NavigatorBarWidget(Context context) {
        this(context, null);
    }

    public NavigatorBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton(context, R.id.sq_cloudplay_ctrl_sys_nav_bar_back, "◁");
        addButton(context, R.id.sq_cloudplay_ctrl_sys_nav_bar_home, "○");
        addButton(context, R.id.sq_cloudplay_ctrl_sys_nav_bar_tasks, "□");
    }

    private void addButton(Context context, int id, String text) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(v -> FloatMenuClickDispatcher.Holder.INSTANCE.dispatchClick(v));
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * @param visibility View.VISIBLE / GONE，-1 为切换
     */
    public void updateVisibility(int visibility) {
        if (visibility == -1) {
            visibility = getVisibility() == VISIBLE ? GONE : VISIBLE;
        }
        setVisibility(visibility);
    }
}
