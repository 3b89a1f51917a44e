package com.sq.sdkhotfix.skin;

import android.app.Activity;
import android.view.View;

import com.sq.sdkhotfix.skin.entity.DynamicAttr;
import com.sq.sdkhotfix.skin.listener.SkinChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 记录需要换肤的 activity 与 view，皮肤变化时重新应用属性
 */
public class SkinViewManager implements SkinChangeListener {

    /** 补丁配置中需要换肤的 activity 类名 */
    public final List<String> skinActivities = new ArrayList<>();

    public final Map<Activity, Map<View, List<DynamicAttr>>> skinViews = new WeakHashMap<>();

    /** 将 activity 加入换肤管理 */
    public synchronized void addActivity(Activity activity) {
        if (activity != null && !skinActivities.contains(activity.getClass().getName())) {
            skinActivities.add(activity.getClass().getName());
        }
    }

    public synchronized void dynamicAddView(Activity activity, View view, List<DynamicAttr> attrs) {
        if (activity == null || view == null || attrs == null) {
            return;
        }
        Map<View, List<DynamicAttr>> views = skinViews.get(activity);
        if (views == null) {
            views = new WeakHashMap<>();
            skinViews.put(activity, views);
        }
        List<DynamicAttr> list = views.get(view);
        if (list == null) {
            list = new ArrayList<>();
            views.put(view, list);
        }
        list.addAll(attrs);
        for (DynamicAttr attr : attrs) {
            attr.apply(view);
        }
    }

    @Override
    public synchronized void onSkinChanged() {
        for (Map<View, List<DynamicAttr>> views : skinViews.values()) {
            for (Map.Entry<View, List<DynamicAttr>> entry : views.entrySet()) {
                for (DynamicAttr attr : entry.getValue()) {
                    attr.apply(entry.getKey());
                }
            }
        }
    }
}
