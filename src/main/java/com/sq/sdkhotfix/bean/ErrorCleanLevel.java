package com.sq.sdkhotfix.bean;

/**
 * @description: 补丁错误清除等级
 */
public enum  ErrorCleanLevel {
    /** 不清理错误补丁 */
    NONE,
    /** 清理所有错误补丁 */
    CLEAN_ALL,
    /** 只清理单个补丁 */
    CLEAN_SINGLE
}
