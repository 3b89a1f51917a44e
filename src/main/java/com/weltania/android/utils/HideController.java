package com.weltania.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * 悬浮球隐藏后，延时重新显示
 */
public class HideController {

    private static final long SHOW_AGAIN_DELAY = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Consumer<Boolean> onShown;
    private final Runnable showAgain;

    public HideController(Consumer<Boolean> onShown) {
        this.onShown = onShown;
        this.showAgain = () -> this.onShown.accept(false);
    }

    public void start() {
        handler.removeCallbacks(showAgain);
        handler.postDelayed(showAgain, SHOW_AGAIN_DELAY);
    }

    public void stop() {
        handler.removeCallbacks(showAgain);
    }
}
