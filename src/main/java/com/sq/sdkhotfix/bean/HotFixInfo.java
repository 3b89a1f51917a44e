/*
 * Binds a config name to a patch-loading configuration and a listener, and none of these
 * references can be reassigned after construction. Both constructors leave loadPatchConfig
 * non-null: the two-argument form, and a null argument to the three-argument form, each get a
 * fresh default LoadPatchConfig with AUTO loading and no skin after failure. configName and
 * listener are stored without a check and may be null.
 */
package com.sq.sdkhotfix.bean;

import com.sq.sdkhotfix.listener.IHotFixListener;

public class HotFixInfo {
    public final String configName;
    public final LoadPatchConfig loadPatchConfig;
    public final IHotFixListener listener;

    public HotFixInfo(String configName, IHotFixListener listener) {
        this.configName = configName;
        this.loadPatchConfig = new LoadPatchConfig();
        this.listener = listener;
    }

    public HotFixInfo(String configName, LoadPatchConfig loadPatchConfig, IHotFixListener listener) {
        this.configName = configName;
        if(loadPatchConfig == null){
            this.loadPatchConfig = new LoadPatchConfig();
        }else {
            this.loadPatchConfig = loadPatchConfig;
        }
        this.listener = listener;
    }

    public String getConfigName() {
        return configName;
    }

    public IHotFixListener getListener() {
        return listener;
    }

    public LoadPatchConfig getLoadPatchConfig() {
        return loadPatchConfig;
    }

    @Override
    public String toString() {
        return "HotFixInfo{" +
                "configName='" + configName + '\'' +
                ", loadPatchConfig=" + loadPatchConfig +
                ", listener=" + listener +
                '}';
    }
}
