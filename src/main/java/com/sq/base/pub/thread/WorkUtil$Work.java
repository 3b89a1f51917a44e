package com.sq.base.pub.thread;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * 任务
 *
 */
public class WorkUtil$Work<T> implements LifecycleObserver {
    /**
     * 任务进行到终点时的清理工作
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {


    }
}
