package cn.uc.paysdk.log;

/**
 * 日志编码器基类
 */
public abstract class LogEncoderBase {
}
