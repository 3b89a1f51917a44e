package com.sq.sdkhotfix.bean;

/**
 * @description: 补丁加载类型
 */
public enum LoadJarType {
    /** 自动加载 */
    AUTO,
    /** 热修复包加载 */
    HOT_FIX,
    /** 用户包内的JAR强加载SDK */
    WAND_CLASS_LOADER
}
