package com.sq.sdkhotfix.consts;

/**
 * 热修复过程中各步骤返回code
 */
public enum SdkHotFixEventCode {
    /**
     * 无需更新
     */
    NO_UPDATE,
    /**
     * 热修复成功
     */
    HOT_FIX_SUCCESS,
    /**
     * 热修复失败
     */
    HOT_FIX_FAIL,
    /**
     * 热修复初始化成功
     */
    HOT_FIX_BASICS_CONFIG_SUCCESS,
    /**
     * 热修复初始化失败
     */
    HOT_FIX_BASICS_CONFIG_FAIL,

    /**
     * 配置文件加载成功
     */
    HOT_FIX_CONFIG_SUCCESS,
    /**
     * 配置文件加载失败，配置文件不存在
     */
    HOT_FIX_CONFIG_NOT_FOUND,
    /**
     * 配置文件加载失败
     */
    HOT_FIX_CONFIG_LOAD_FAIL,
    /**
     * 配置文件加载失败，配置版本不一致
     */
    HOT_FIX_CONFIG_VERSION_MISMATCH,

    /**
     * jar文件加载失败，无法获取jar文件
     */
    HOT_FIX_JAR_NOT_FOUND,
    /**
     * jar文件加载成功
     */
    HOT_FIX_JAR_SUCCESS,
    /**
     * jar文件加载失败
     */
    HOT_FIX_JAR_FAIL,
    /**
     * jar文件回退成功
     */
    HOT_FIX_JAR_BACK_OUT_SUCCESS,
    /**
     * jar文件回退失败
     */
    HOT_FIX_JAR_BACK_OUT_FAIL,

    /**
     * so找不到
     */
    HOT_FIX_SO_NOT_FOUND,
    /**
     * so设置成功
     */
    HOT_FIX_SET_SO_SUCCESS,
    /**
     * so设置失败
     */
    HOT_FIX_SET_SO_FAIL,

    /**
     * so加载成功
     */
    HOT_FIX_LOAD_SO_SUCCESS,
    /**
     * so加载失败
     */
    HOT_FIX_LOAD_SO_FAIL,

    /**
     * libSo加载成功
     */
    HOT_FIX_LOAD_LIB_SO_SUCCESS,
    /**
     * libSo加载失败
     */
    HOT_FIX_LOAD_LIB_SO_FAIL,

    /**
     * readySo加载失败
     */
    HOT_FIX_LOAD_READY_SO_FAIL,

    /**
     * 皮肤文件未找到
     */
    HOT_FIX_SKIN_NOT_FOUND,
    /**
     * 皮肤文件处理成功
     */
    HOT_FIX_SKIN_SUCCESS,
    /**
     * 皮肤文件处理失败
     */
    HOT_FIX_SKIN_FAIL,
}
