/*
 * Holds the two choices for loading a patch, which loading type to use and whether to load the
 * default skin after a failed load, with defaults AUTO and false.
 */
package com.sq.sdkhotfix.bean;

/**
 * @description: 补丁加载配置类
 */
public class LoadPatchConfig {
    /** 加载方式，默认自动模式 */
    public LoadJarType loadJarType = LoadJarType.AUTO;
    /** 是否在补丁加载出错之后加载默认皮肤，默认不加载 */
    public boolean loadSkinAfterFail = false;

    public LoadPatchConfig() {
    }

    /**
     * Values are stored as given, so passing null here replaces the AUTO default with null.
     */
    public LoadPatchConfig(LoadJarType loadJarType, boolean loadSkinAfterFail) {
        this.loadJarType = loadJarType;
        this.loadSkinAfterFail = loadSkinAfterFail;
    }

    public LoadJarType getLoadJarType() {
        return loadJarType;
    }

    public boolean isLoadSkinAfterFail() {
        return loadSkinAfterFail;
    }

    public void setLoadJarType(LoadJarType loadJarType) {
        this.loadJarType = loadJarType;
    }

    public void setLoadSkinAfterFail(boolean loadSkinAfterFail) {
        this.loadSkinAfterFail = loadSkinAfterFail;
    }

    @Override
    public String toString() {
        return "LoadPatchConfig{" +
                "loadJarType=" + loadJarType +
                ", loadSkinAfterFail=" + loadSkinAfterFail +
                '}';
    }
}
