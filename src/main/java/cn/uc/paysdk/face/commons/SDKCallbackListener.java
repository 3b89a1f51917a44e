package cn.uc.paysdk.face.commons;

/**
 * 接入方传入的命令结果回调
 */
public interface SDKCallbackListener {
}
