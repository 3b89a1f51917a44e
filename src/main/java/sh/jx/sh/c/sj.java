package sh.jx.sh.c;

/**
 * 可注册 {@link zh} 的生命周期: jx 添加, sh 移除
 */
public interface sj {
    void jx(zh listener);

    void sh(zh listener);
}
