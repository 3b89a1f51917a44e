/*
 * Abstract full-screen splash: on creation it picks a drawable by orientation, shows it centred on
 * white, and after two seconds calls the subclass hook onJHSplashFinish; without a drawable it
 * calls the hook at once.
 */
package com.privevia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.calvevia.sdk.utils.StatusUtils;

public abstract class JHSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why window setup comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 全屏显示
        LinearLayout layout = new LinearLayout(this);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        layout.setBackgroundColor(Color.WHITE);

        // 添加splash
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        //判断横竖版
        int id;
        if (StatusUtils.isLandscape(JHSplashActivity.this)){
            // getId returns 0 when the app has no drawable of that name.
            id = getId("splash_landscape");
        }else{
            id = getId("splash_portrait");
        }

        // With no image the hook runs synchronously inside onCreate, no content view is set and no
        // delayed task is posted.
        if (id == 0){
            onJHSplashFinish();
        }else {
            imageView.setImageDrawable(this.getResources().getDrawable(
                    id, this.getTheme()));

            // 显示该layout
            layout.addView(imageView, params);
            this.setContentView(layout);

            // 2秒后自动跳转
            Handler handler = new Handler();
            // The Handler is created on the UI thread, so onJHSplashFinish runs on the main thread
            // after 2000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onJHSplashFinish();
                }

            }, 2000);
        }
    }

    private int getId(String res) {
        return this.getResources().getIdentifier(res, "drawable",
                this.getPackageName());
    }

    public abstract void onJHSplashFinish();
}
