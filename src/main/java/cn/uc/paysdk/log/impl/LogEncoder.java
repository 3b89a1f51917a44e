package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogEncoderBase;

/**
 * M9 日志编码器
 */
public class LogEncoder extends LogEncoderBase {
}
