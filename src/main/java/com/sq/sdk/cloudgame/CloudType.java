package com.sq.sdk.cloudgame;

/**
 * 展示云类型
 */
public enum CloudType {
    /**
     * 应用
     */
    CLOUD_TYPE_APP,
    /**
     * 云手机
     */
    CLOUD_TYPE_PHONE,
    /**
     * 云游戏
     */
    CLOUD_TYPE_GAME,
}
