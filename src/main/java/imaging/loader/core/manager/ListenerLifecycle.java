package imaging.loader.core.manager;

/**
 * 可注册 {@link LifecycleEventListener} 的生命周期
 */
public interface ListenerLifecycle {
    void addListener(LifecycleEventListener listener);

    void removeListener(LifecycleEventListener listener);
}
