/*
 * Keeps settings in a static string map, with a singleton created on first getInstance call.
 */
package com.sq.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储设置的信息
 */
public final class SettingsStore {
    public static Map<String, String> values = new HashMap<>();

    public static final class Holder {
        public static final SettingsStore INSTANCE = new SettingsStore();
    }

    public SettingsStore() {
        // values is static, so constructing any instance clears the settings all callers share.
        values.clear();
    }

    public static SettingsStore getInstance() {
        return SettingsStore.Holder.INSTANCE;
    }

}
