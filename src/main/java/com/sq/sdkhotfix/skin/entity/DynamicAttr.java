package com.sq.sdkhotfix.skin.entity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.sdkhotfix.skin.SkinManager;

/**
 * 动态添加的换肤属性：属性名 + 应用内的资源 id
 */
public class DynamicAttr {

    public static final String BACKGROUND = "background";
    public static final String TEXT_COLOR = "textColor";
    public static final String SRC = "src";
    public static final String TEXT = "text";

    public String attrName;
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }

    /**
     * 以当前皮肤（无皮肤时为应用自身资源）设置到 view 上
     */
    public void apply(View view) {
        SkinManager skin = SkinManager.getInstance();
        String type = skin.context.getResources().getResourceTypeName(refResId);
        if (BACKGROUND.equals(attrName)) {
            if ("color".equals(type)) {
                view.setBackgroundColor(skin.getColor(refResId));
            } else {
                view.setBackground(skin.getDrawable(refResId, type));
            }
        } else if (TEXT_COLOR.equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(skin.getColorStateList(refResId));
        } else if (SRC.equals(attrName) && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(skin.getDrawable(refResId, type));
        } else if (TEXT.equals(attrName) && view instanceof TextView) {
            ((TextView) view).setText(skin.getString(refResId));
        }
    }
}
