package com.sq.sdkhotfix.skin;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.sq.sdkhotfix.skin.listener.SkinChangeListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 皮肤资源管理：已加载皮肤包时优先取皮肤包中同名资源，否则取应用自身资源
 */
public class SkinManager {

    public static volatile SkinManager instance;

    public Context context;

    public boolean debug;

    /** 皮肤包包名 -> 皮肤包资源 */
    public final Map<String, Resources> resourcesMap = new ConcurrentHashMap<>();

    public final List<SkinChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    public SkinViewManager skinViewManager;

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application, boolean debug) {
        this.context = application.getApplicationContext();
        this.debug = debug;
        if (skinViewManager == null) {
            skinViewManager = new SkinViewManager();
            changeListeners.add(skinViewManager);
        }
    }

    public boolean isExternalSkin() {
        return !resourcesMap.isEmpty();
    }

    /**
     * 在已加载的皮肤包中查找同名资源，找不到时为 (null, 0)
     */
    public Pair<Resources, Integer> findSkinResource(String name, String type) {
        for (Map.Entry<String, Resources> entry : resourcesMap.entrySet()) {
            int id = entry.getValue().getIdentifier(name, type, entry.getKey());
            if (id != 0) {
                return new Pair<>(entry.getValue(), id);
            }
        }
        return new Pair<>(null, 0);
    }

    private Pair<Resources, Integer> skinResource(int id, String type) {
        if (!isExternalSkin()) {
            return new Pair<>(null, 0);
        }
        try {
            return findSkinResource(context.getResources().getResourceEntryName(id), type);
        } catch (Resources.NotFoundException e) {
            return new Pair<>(null, 0);
        }
    }

    public Drawable getDrawable(int id, String type) {
        Pair<Resources, Integer> skin = skinResource(id, type);
        if (skin.first != null) {
            return skin.first.getDrawable(skin.second, null);
        }
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public int getColor(int id) {
        Pair<Resources, Integer> skin = skinResource(id, "color");
        if (skin.first != null) {
            return skin.first.getColor(skin.second, null);
        }
        return context.getResources().getColor(id, context.getTheme());
    }

    public ColorStateList getColorStateList(int id) {
        Pair<Resources, Integer> skin = skinResource(id, "color");
        if (skin.first != null) {
            return skin.first.getColorStateList(skin.second, null);
        }
        return context.getResources().getColorStateList(id, context.getTheme());
    }

    public String getString(int id) {
        Pair<Resources, Integer> skin = skinResource(id, "string");
        if (skin.first != null) {
            return skin.first.getString(skin.second);
        }
        return context.getResources().getString(id);
    }
}
