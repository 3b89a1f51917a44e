/*
 * Base activity that keeps a static list of live activities so clearAllActivity can finish them
 * all at once. onCreate adds the activity to the list and onDestroy removes it. onCreate also logs
 * the class name in testing mode and makes the status bar transparent, with content drawn behind
 * it. Subclasses get helpers to pick a window background from SDK_DOMAIN and to test whether a
 * touch falls outside a focused EditText.
 */
package com.galravex.lib.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galravex.lib.base.R;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.ProxyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动表层基类，所有活动的基类，View层
 */
public class BaseActivity extends AppCompatActivity {
    private final String TAG = "xqhy_activity";
    /**
     * 活动列表
     */
    private static final List<Activity> mActivityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SDKConstant.INSTANCE.isTesting()) {
            //输出创建的活动名称
            Log.d(TAG, this.getClass().getSimpleName());
        }
        // From here until onDestroy the list holds a strong reference to this activity.
        mActivityList.add(this);
        setImmersiveStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mActivityList.remove(this);
        super.onDestroy();
    }

    /**
     * 初始化页面背景
     */
    protected void setWindowBg() {
        // If no such view is found, the method returns and leaves the background unchanged.
        View windowBgView = this.findViewById(ProxyUtils.getControl(this, "windowBgView"));
        if (windowBgView == null) {
            return;
        }
        // Only an SDK_DOMAIN of exactly "1" selects the xianxia drawable; any other value,
        // including null, gets the dialog drawable.
        if ("1".equals(HttpConstant.SDK_DOMAIN)) {
            windowBgView.setBackgroundResource(R.drawable.xqhy_bg_xianxia);
        } else {
            windowBgView.setBackgroundResource(R.drawable.xqhy_bg_dialog);
        }
    }

    /**
     * 获得焦点的控件是否需要隐藏软键盘
     */
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            // Builds the view's bounds in window coordinates. For example, location (100, 200)
            // with width 300 and height 50 gives left 100, right 400, top 200, bottom 250.
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. In the
            // example above, a touch at x = 100 returns true and the keyboard should be hidden.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // A null view or one that is not an EditText never asks for the keyboard to be hidden.
        return false;
    }

    /**
     * 是否全屏展示，默认为全屏true
     *
     * @return 是否需要全屏展示
     */
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * 是否隐藏键盘，默认隐藏true
     *
     * @return 是否需要隐藏键盘
     */
    protected boolean isHideKeyboard() {
        return true;
    }

    protected boolean isTranslucent() {
        return true;
    }

    /**
     * 清除所有活动
     */
    public static void clearAllActivity() {
        // This only calls finish; each entry leaves the list later, when that activity reaches
        // onDestroy.
        for (Activity mActivity : mActivityList) {
            if (!mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
    }

    /**
     * 沉浸式状态栏
     */
    protected void setImmersiveStatusBar() {
        Window window = getWindow();
        //取消透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //设置状态栏字体为黑色 （android6.0以上才有此功能）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Layout-fullscreen together with layout-stable lets content draw under the status
            // bar. On API 23 and higher, the light-status-bar flag switches the status icons to a
            // dark colour.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        }

        // setStatusBarColor only takes effect when this flag is set and the translucent flag is
        // cleared, which gives a fully transparent bar over the content.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
