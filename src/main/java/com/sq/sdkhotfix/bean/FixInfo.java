/*
 * Holds the local record of an installed SDK patch: the config name it belongs to, the base SDK
 * and patch versions, and folder names for the patch jar, native libraries and skin. It also keeps
 * the activities whose skin is replaced, the signature and the class path used to obtain it, the
 * SDK package names, and whether faulty patches get cleaned. The single constructor sets all of
 * this at once, and the setters or public fields may change it later. Arrays are kept by reference
 * throughout, so this object shares them with whoever supplied or read them.
 */
package com.sq.sdkhotfix.bean;

import java.util.Arrays;

/**
 * @description: 补丁本地记录信息类
 */
public class FixInfo {
    /** 接口配置文件名 */
    public String configName;
    /**  sdk版本名 */
    public String sdkVersion;
    /**  sdk版本code */
    public int sdkVersionCode;
    /**  sdk补丁版本名 */
    public String sdkFixVersion;
    /**  sdk补丁版本code */
    public int sdkFixVersionCode;
    /**  so补丁文件夹名列表，如：["arm64"] */
    public String[] sdkFixJniLibs;
    /**  sdk补丁文件夹名 */
    public String sdkFixJar;
    /**  sdk皮肤替换的activity列表 */
    public String[] sdkSkinActivityList;
    /**  sdk补丁皮肤文件夹名 */
    public String sdkFixSkin;
    /**  sdk热修复签名 */
    public String hotFixSign;
    /**  sdk热修复签名类路径 */
    public String hotFixSignClassPath;
    /**  sdk所有包名 */
    public String[] sdkPackageList;
    /**  是否清理错误补丁 */
    public boolean hotFixErrorClean;

    /**
     * No argument is checked or copied; nulls are accepted, and each array becomes this object's
     * field directly, so later edits to the caller's array show up here.
     */
    public FixInfo(String configName, String sdkVersion, int sdkVersionCode, String sdkFixVersion,
                   int sdkFixVersionCode, String[] sdkFixJniLibs, String sdkFixJar,
                   String[] sdkSkinActivityList, String sdkFixSkin, String hotFixSign,
                   String hotFixSignClassPath, String[] sdkPackageList, boolean hotFixErrorClean) {
        this.configName = configName;
        this.sdkVersion = sdkVersion;
        this.sdkVersionCode = sdkVersionCode;
        this.sdkFixVersion = sdkFixVersion;
        this.sdkFixVersionCode = sdkFixVersionCode;
        this.sdkFixJniLibs = sdkFixJniLibs;
        this.sdkFixJar = sdkFixJar;
        this.sdkSkinActivityList = sdkSkinActivityList;
        this.sdkFixSkin = sdkFixSkin;
        this.hotFixSign = hotFixSign;
        this.hotFixSignClassPath = hotFixSignClassPath;
        this.sdkPackageList = sdkPackageList;
        this.hotFixErrorClean = hotFixErrorClean;
    }

    public String getConfigName() {
        return configName;
    }

    public String getHotFixSign() {
        return hotFixSign;
    }

    public String getHotFixSignClassPath() {
        return hotFixSignClassPath;
    }

    public String getSdkFixJar() {
        return sdkFixJar;
    }

    /**
     * Returns the stored array itself, not a copy; writing into it changes this record, so
     * replacing index 0 of a one-element ["arm64"] list alters what every later reader sees.
     */
    public String[] getSdkFixJniLibs() {
        return sdkFixJniLibs;
    }

    public String getSdkFixSkin() {
        return sdkFixSkin;
    }

    public String getSdkFixVersion() {
        return sdkFixVersion;
    }

    public int getSdkFixVersionCode() {
        return sdkFixVersionCode;
    }

    public String[] getSdkPackageList() {
        return sdkPackageList;
    }

    public String[] getSdkSkinActivityList() {
        return sdkSkinActivityList;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    /**
     * Only a yes/no flag is kept here; ErrorCleanLevel has three options, and a single boolean
     * cannot tell CLEAN_ALL from CLEAN_SINGLE.
     */
    public boolean isHotFixErrorClean() {
        return hotFixErrorClean;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setHotFixErrorClean(boolean hotFixErrorClean) {
        this.hotFixErrorClean = hotFixErrorClean;
    }

    public void setHotFixSign(String hotFixSign) {
        this.hotFixSign = hotFixSign;
    }

    public void setHotFixSignClassPath(String hotFixSignClassPath) {
        this.hotFixSignClassPath = hotFixSignClassPath;
    }

    public void setSdkFixJar(String sdkFixJar) {
        this.sdkFixJar = sdkFixJar;
    }

    public void setSdkFixJniLibs(String[] sdkFixJniLibs) {
        this.sdkFixJniLibs = sdkFixJniLibs;
    }

    public void setSdkFixSkin(String sdkFixSkin) {
        this.sdkFixSkin = sdkFixSkin;
    }

    public void setSdkFixVersion(String sdkFixVersion) {
        this.sdkFixVersion = sdkFixVersion;
    }

    public void setSdkFixVersionCode(int sdkFixVersionCode) {
        this.sdkFixVersionCode = sdkFixVersionCode;
    }

    public void setSdkPackageList(String[] sdkPackageList) {
        this.sdkPackageList = sdkPackageList;
    }

    public void setSdkSkinActivityList(String[] sdkSkinActivityList) {
        this.sdkSkinActivityList = sdkSkinActivityList;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSdkVersionCode(int sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    @Override
    public String toString() {
        // Arrays print through Arrays.toString, so a null array shows as null and ["arm64"] as
        // [arm64]; hotFixSign and hotFixSignClassPath are left out, so they never appear in this
        // text.
        return "FixInfo{" +
                "configName='" + configName + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", sdkVersionCode=" + sdkVersionCode +
                ", sdkFixVersion='" + sdkFixVersion + '\'' +
                ", sdkFixVersionCode=" + sdkFixVersionCode +
                ", sdkFixJniLibs=" + Arrays.toString(sdkFixJniLibs) +
                ", sdkFixJar='" + sdkFixJar + '\'' +
                ", sdkSkinActivityList=" + Arrays.toString(sdkSkinActivityList) +
                ", sdkFixSkin='" + sdkFixSkin + '\'' +
                ", sdkPackageList=" + Arrays.toString(sdkPackageList) +
                ", hotFixErrorClean=" + hotFixErrorClean +
                '}';
    }
}
