/*
 * Obtains a node for a root view's virtual descendant id and returns it as Object for Api16Impl.
 */
package com.weltania.android.widget.pager.view.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class ViewNodeInfoHelper {
    public static Object obtainWithId(View root, int virtualDescendantId) {
        return AccessibilityNodeInfo.obtain(root, virtualDescendantId);
    }
}
