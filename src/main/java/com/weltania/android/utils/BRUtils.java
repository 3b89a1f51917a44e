package com.weltania.android.utils;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.weltania.android.core.AppContext;

/**
 * WeltaNia常用工具
 */
public class BRUtils {

    /**
     * 字符串转整数，非数字时为0
     */
    public static int fmtInt(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static boolean isEmpty(Object object) {
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static int dp2px(int dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int alphaColor(float alpha, int color) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void shortToast(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show());
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isPortrait() {
        return AppContext.get().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private static DisplayMetrics metrics() {
        return AppContext.get().getResources().getDisplayMetrics();
    }

    /**
     * 捕获异常的运行器
     */
    public abstract static class Worker implements Runnable {

        @Override
        public final void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }
}
