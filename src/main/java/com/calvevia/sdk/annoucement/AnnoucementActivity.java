package com.calvevia.sdk.annoucement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevia.sdk.event.InitEvent;
import com.calvevia.sdk.utils.ResourceUtils;

/**
 * 游戏公告：显示初始化数据中的公告，关闭即返回游戏
 */
public class AnnoucementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(ResourceUtils.getStringSP(InitEvent.ANNOUNCEMENT, ""));
        layout.addView(text);
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
    }
}
