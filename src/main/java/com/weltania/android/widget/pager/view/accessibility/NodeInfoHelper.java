/*
 * Bridges untyped node handles to AccessibilityNodeInfo. The obtain methods return new platform
 * nodes as Object, and the other methods cast their argument and call the matching platform getter
 * or setter.
 */
package com.weltania.android.widget.pager.view.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class NodeInfoHelper {
    public static Object obtainEmpty() {
        return AccessibilityNodeInfo.obtain();
    }

    public static Object obtainFromView(View source) {
        return AccessibilityNodeInfo.obtain(source);
    }

    public static Object copy(Object report) {
        // An argument that is not an AccessibilityNodeInfo fails here with ClassCastException, as
        // in every casting method below.
        return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo) report);
    }

    /**
     * The action is an int bit such as NodeInfoCompat.ACTION_SCROLL_FORWARD, 0x1000.
     */
    public static void addAction2(Object report, int action) {
        ((AccessibilityNodeInfo) report).addAction(action);
    }

    public static void setSource2(Object report, View source) {
        ((AccessibilityNodeInfo) report).setSource(source);
    }

    public static void setClassName2(Object report, CharSequence className) {
        ((AccessibilityNodeInfo) report).setClassName(className);
    }

    public static void setPassword2(Object report, boolean password) {
        ((AccessibilityNodeInfo) report).setPassword(password);
    }

    public static CharSequence getText2(Object report) {
        return ((AccessibilityNodeInfo) report).getText();
    }

    public static void setText2(Object report, CharSequence text) {
        ((AccessibilityNodeInfo) report).setText(text);
    }

    public static boolean isPassword2(Object report) {
        return ((AccessibilityNodeInfo) report).isPassword();
    }

    public static void setScrollable2(Object report, boolean scrollable) {
        ((AccessibilityNodeInfo) report).setScrollable(scrollable);
    }
}
