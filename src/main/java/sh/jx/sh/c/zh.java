package sh.jx.sh.c;

/**
 * 生命周期监听: xq 开始, sh 停止, jw 销毁
 */
public interface zh {
    void xq();

    void sh();

    void jw();
}
