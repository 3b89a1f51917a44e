/*
 * Base screen that wraps each subclass layout inside activity_base_ui, pads it below the status
 * bar, and can register with EventBus for its lifetime. onCreate reads the intent extras, then
 * setContentView inflates and attaches the child layout and calls initStatusBar and initView, so
 * initView runs inside onCreate. Subclasses supply getLayout and initView and may override
 * isBindEventBusHere, toggleTransStatusBar or refresh.
 */
package com.sq.base;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.galravex.telribex.R;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Description: presentation层的父类</p>
 */
public abstract class BaseUIActivity extends FragmentActivity {

    public String TAG = "BaseUIActivity";
    public Bundle mBundle;

    public static int getStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Resources resources = context.getResources();
            // The platform dimen is looked up by name; before KitKat a fixed 44 dp is used
            // instead.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        }
        return dp2px(context, 44);
    }

    public void initStatusBar() {
        toggleTransStatusBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each subclass logs under its own simple class name.
        TAG = getClass().getSimpleName();
        mBundle = getIntent().getExtras();
        // onDestroy asks again, so isBindEventBusHere must return the same value both times or
        // register and unregister will not pair.
        boolean bindEventBusHere = isBindEventBusHere();
        if (bindEventBusHere) {
            EventBus.getDefault().register(this);
        }
        // This goes through the override below, which also calls initView.
        setContentView(getLayout());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean bindEventBusHere = isBindEventBusHere();
        if (bindEventBusHere) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean isBindEventBusHere() {
        return false;
    }

    public abstract void initView(ViewGroup root);

    public abstract int getLayout();

    /**
     * 是否透明状态栏(默认开启)
     * 如果更改状态栏颜色， 在这里自行修改
     */
    public boolean toggleTransStatusBar() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {


        ViewGroup rootView = (ViewGroup) View.inflate(this, R.layout.activity_base_ui, null);
        if (toggleTransStatusBar()) {
            // Padding keeps content out of the status bar area; returning false from
            // toggleTransStatusBar removes it.
            rootView.setPadding(0, getStatusBarHeight(getApplicationContext()), 0, 0);
        }

        ViewGroup childView = (ViewGroup) View.inflate(this, layoutResID, null);

        rootView.addView(childView);
        // rootView has no parent yet, so getRootView returns rootView itself.
        super.setContentView(rootView.getRootView());

        initStatusBar();
        // initView gets the child layout, not the wrapper, so its lookups search only the subclass
        // layout.
        initView(childView);

    }

    public void refresh() {

    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
