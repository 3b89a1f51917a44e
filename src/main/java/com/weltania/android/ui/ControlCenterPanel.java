package com.weltania.android.ui;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weltania.android.R;
import com.weltania.android.core.WindowContext;

/**
 * 控制中心面板：点击悬浮球时显示
 */
public class ControlCenterPanel extends Dialog {

    public ControlCenterPanel() {
        super(WindowContext.get());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button hide = new Button(getContext());
        hide.setText(R.string.weltania_hide_floating);
        hide.setOnClickListener(v -> {
            dismiss();
            BRUIFloating.getInstance().setHidden(true);
        });
        layout.addView(hide);
        setContentView(layout);
        setOnDismissListener(d -> BRUIFloating.getInstance().updateFloating(true));
    }
}
