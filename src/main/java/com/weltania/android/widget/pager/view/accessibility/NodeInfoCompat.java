/*
 * Wraps an accessibility node behind an untyped handle and picks one implementation for the
 * running SDK level in a static initializer. Static factories ask that implementation for a node
 * and wrap it, and they return null when it yields null. Instance methods pass the held node to
 * the same implementation. Below level 14 every call does nothing or returns null or false. Level
 * 14 adds the helper-based calls, and level 16 and up can also obtain a node for a virtual
 * descendant id.
 */
package com.weltania.android.widget.pager.view.accessibility;

import android.os.Build;
import android.view.View;

/**
 * Helper for accessing {@link android.view.accessibility.AccessibilityNodeInfo}.
 */
public class NodeInfoCompat {

    /**
     * Shared by all instances and set during class initialization; every forwarding method goes
     * through it.
     */
    private static NodeInfoImpl IMPL;
     static {
        // Checked from the highest level down so that a device at 16 or above gets Api16Impl
        // rather than Api14Impl; for example SDK 15 fails this test and matches the next one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           IMPL = new Api16Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            IMPL = new Api14Impl();
        } else {
            IMPL = new StubImpl();
        }
    }

    /**
     * Fallback below level 14: obtain and copy return null, so the static factories return null;
     * setters do nothing, getText returns null and isPassword returns false.
     */
    static class StubImpl implements NodeInfoImpl {
        @Override
        public Object obtainEmpty() {
            return null;
        }
        @Override
        public Object obtainFromView(View view) {
            return null;
        }
        @Override
        public Object obtainWithId(View view, int virtualDescendantId) {
            return null;
        }
        @Override
        public Object copy(Object info) {
            return null;
        }
        @Override
        public void addAction(Object info, int action) {}
        @Override
        public void setSource(Object info, View view) {}
        @Override
        public void setClassName(Object info, CharSequence className) {}
        @Override
        public void setPassword(Object info, boolean password) {}
        @Override
        public CharSequence getText(Object info) {
            return null;
        }
        @Override
        public void setText(Object info, CharSequence text) {}
        @Override
        public void setScrollable(Object info, boolean scrollable) {}
        @Override
        public boolean isPassword(Object info) {
            return false;
        }
    }

    /**
     * Routes each call to NodeInfoHelper, which casts the handle to AccessibilityNodeInfo;
     * obtainWithId is not overridden, so it still returns null from StubImpl.
     */
    static class Api14Impl extends StubImpl {
        @Override
        public Object obtainEmpty() {
            return NodeInfoHelper.obtainEmpty();
        }
        @Override
        public Object obtainFromView(View view) {
            return NodeInfoHelper.obtainFromView(view);
        }
        @Override
        public Object copy(Object info) {
            return NodeInfoHelper.copy(info);
        }
        @Override
        public void addAction(Object info, int action) {
            NodeInfoHelper.addAction2(info, action);
        }
        @Override
        public void setSource(Object info, View view) {
            NodeInfoHelper.setSource2(info, view);
        }
        @Override
        public void setClassName(Object info, CharSequence className) {
            NodeInfoHelper.setClassName2(info, className);
        }
        @Override
        public void setPassword(Object info, boolean password) {
            NodeInfoHelper.setPassword2(info, password);
        }
        @Override
        public CharSequence getText(Object info) {
            return NodeInfoHelper.getText2(info);
        }
        @Override
        public void setText(Object info, CharSequence text) {
            NodeInfoHelper.setText2(info, text);
        }
        @Override
        public void setScrollable(Object info, boolean scrollable) {
            NodeInfoHelper.setScrollable2(info, scrollable);
        }
        @Override
        public boolean isPassword(Object info) {
            return NodeInfoHelper.isPassword2(info);
        }
    }

    /**
     * Keeps all level-14 routing and only adds obtainWithId through ViewNodeInfoHelper.
     */
    static class Api16Impl extends Api14Impl {
        @Override
        public Object obtainWithId(View view, int virtualDescendantId) {
            return ViewNodeInfoHelper.obtainWithId(view, virtualDescendantId);
        }
    }

    /**
     * Nodes are passed as Object so that this class never refers to the platform node type
     * directly.
     */
    static interface NodeInfoImpl {
        Object obtainEmpty();

        Object obtainFromView(View view);

        Object obtainWithId(View view, int virtualDescendantId);

        Object copy(Object info);

        void addAction(Object info, int action);

        void setSource(Object info, View view);

        void setClassName(Object info, CharSequence className);

        void setPassword(Object info, boolean password);

        CharSequence getText(Object info);

        void setText(Object info, CharSequence text);

        void setScrollable(Object info, boolean scrollable);

        boolean isPassword(Object info);
    }

    /**
     * Platform node handle; it can be null when built through the public constructor, and then
     * hashCode returns 0.
     */
    private final Object mInfo;

    /**
     * Turns a null from the implementation into a null wrapper, so callers of every factory must
     * check for null, notably below level 14.
     */
    static NodeInfoCompat wrap(Object info) {
        if (info != null) {
            return new NodeInfoCompat(info);
        }
        return null;
    }
    public NodeInfoCompat(Object info) {
        this.mInfo = info;
    }

    public Object getInfo() {
        return mInfo;
    }

    public static NodeInfoCompat obtain(View source) {
        return wrap(IMPL.obtainFromView(source));
    }

    public static NodeInfoCompat obtainWithId(View root, int virtualDescendantId) {
        return wrap(IMPL.obtainWithId(root, virtualDescendantId));
    }

    public static NodeInfoCompat obtainEmpty() {
        return wrap(IMPL.obtainEmpty());
    }

    /**
     * Reads report.mInfo directly, so a null report throws NullPointerException before the
     * implementation is reached.
     */
    public static NodeInfoCompat copy(NodeInfoCompat report) {
        return wrap(IMPL.copy(report.mInfo));
    }

    public void setSource(View source) {
        IMPL.setSource(mInfo, source);
    }

    public void addAction(int action) {
        IMPL.addAction(mInfo, action);
    }

    /**
     * Always false under StubImpl, whatever node is held.
     */
    public boolean isPassword() {
        return IMPL.isPassword(mInfo);
    }

    public void setPassword(boolean password) {
        IMPL.setPassword(mInfo, password);
    }

    public void setScrollable(boolean scrollable) {
        IMPL.setScrollable(mInfo, scrollable);
    }

    public void setClassName(CharSequence className) {
        IMPL.setClassName(mInfo, className);
    }

    public CharSequence getText() {
        return IMPL.getText(mInfo);
    }

    public void setText(CharSequence text) {
        IMPL.setText(mInfo, text);
    }

    /**
     * The standard scroll forward action.
     */
    public static final int ACTION_SCROLL_FORWARD = 0x1000;

    /**
     * The standard scroll backward action.
     */
    public static final int ACTION_SCROLL_BACKWARD = 0x2000;

    @Override
    public int hashCode() {
        // Delegates to the held node so that it stays consistent with equals, which compares held
        // nodes.
        return (mInfo == null) ? 0 : mInfo.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Exact class comparison means a subclass instance never equals a NodeInfoCompat, even
        // when both hold the same node.
        if (getClass() != object.getClass())
            return false;
        NodeInfoCompat other = (NodeInfoCompat) object;
        // Two wrappers around null are equal; otherwise the result is the held node's own equals.
        if (mInfo == null) {
            if (other.mInfo != null)
                return false;
        } else if (!mInfo.equals(other.mInfo))
            return false;
        return true;
    }
}
