package cn.uc.paysdk.face.listener;

/**
 * 服务注册时传入的回调
 */
public interface CallbackListener<T, R> {
}
