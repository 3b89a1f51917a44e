package com.sq.sdk.cloudgame;

/**
 * 串流宽高比宏定义。
 */
public enum FrameAspectType {
    /**
     * 逐帧串流模式下，由接口内部自适应窗口尺寸的宽高；
     */
    FRAME_ASPECT_NON,
    /**
     * 逐帧串流模式下，该接口生效；用该常量表示窗口宽高比为16:9。
     */
    FRAME_ASPECT_16_9,
    /**
     * 逐帧串流模式下，该接口生效；用该常量表示窗口宽高比为18:9。
     */
    FRAME_ASPECT_18_9,
    /**
     * 逐帧串流模式下，该接口生效；用该常量表示窗口宽高比为20:9。
     */
    FRAME_ASPECT_20_9,
    /**
     * 逐帧串流模式下，该接口生效；用该常量表示窗口宽高比为1:1。
     */
    FRAME_ASPECT_1_1,
}
