/*
 * Keeps one process-wide registry of ApiConfig objects keyed by string, plus the global log
 * switches. init stores the application context, turns logging on or off, and returns the
 * singleton. Configs are then registered with add and looked up by key with getApiConfig.
 */
package com.sq.api;

import android.content.Context;

import com.sq.api.core.util.LogUtils;
import com.sq.api.util.AppContext;

import java.util.LinkedHashMap;

public class ApiManager {

    /**
     * Keeps insertion order; adding under an existing key replaces the earlier config.
     */
    public LinkedHashMap<String, ApiConfig> apiConfigs = new LinkedHashMap<>();

    public ApiConfig getApiConfig(String key) {
        if (key == null) {
            return null;
        }
        return this.apiConfigs.get(key);
    }

    /**
     * The context is stored before debug is applied; call this once at startup, before sending
     * requests.
     */
    public static ApiManager init(Context context, boolean debug) {
        AppContext.setApplication(context);
        ApiManager.getInstance().setDebug(debug);
        return ApiManager.getInstance();
    }

    public ApiManager setDebug(boolean debug) {
        LogConfig.getInstance().setDebug(debug);
        return this;
    }

    public ApiManager add(ApiConfig config) {
        return this.add(config.getKey(), config);
    }

    public ApiManager add(String apiKey, ApiConfig config) {
        this.apiConfigs.put(apiKey, config);
        return this;
    }

    /**
     * The instance is created when Holder is first loaded, on the first getInstance call, and
     * class loading guarantees a single instance.
     */
    public static final class Holder {
        public static final ApiManager INSTANCE = new ApiManager();

        public static ApiManager getInstance() {
            return Holder.INSTANCE;
        }
    }

    public static ApiManager getInstance() {
        return ApiManager.Holder.getInstance();
    }


    /**
     * level and responseLevel start at 0, which makes RequestExecutor skip both request and
     * response logs. setDebug only toggles LogUtils and leaves both levels unchanged.
     */
    public static class LogConfig {
        public static volatile LogConfig instance;
        public int responseLevel;
        public int level;

        public static LogConfig getInstance() {
            if (instance != null) {
                return instance;
            } else {
                synchronized (LogConfig.class) {
                    if (instance == null) {
                        instance = new LogConfig();
                    }
                }
            }
            return instance;
        }

        public int getResponseLevel() {
            return responseLevel;
        }

        public int getLevel() {
            return level;
        }

        public void setResponseLevel(int responseLevel) {
            this.responseLevel = responseLevel;
        }

        public void setDebug(boolean debug) {
            LogUtils.setEnabled(debug);
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
