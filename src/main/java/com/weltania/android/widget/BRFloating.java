package com.weltania.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.weltania.android.R;

/**
 * 悬浮球：主题色圆球
 */
public class BRFloating extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BRFloating(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(getResources().getColor(R.color.weltania_theme));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r / 3, paint);
    }
}
