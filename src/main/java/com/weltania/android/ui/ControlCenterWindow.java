package com.weltania.android.ui;

import android.widget.PopupWindow;

/**
 * 控制中心窗口，显示中时悬浮球不再显示
 */
public class ControlCenterWindow extends PopupWindow {

    static ControlCenterWindow centerPanel;
}
