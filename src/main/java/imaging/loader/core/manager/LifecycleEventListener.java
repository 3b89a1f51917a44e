package imaging.loader.core.manager;

/**
 * 接收所绑定生命周期的开始、停止与销毁
 */
public interface LifecycleEventListener {
    void onStart();

    void onStop();

    void onDestroy();
}
