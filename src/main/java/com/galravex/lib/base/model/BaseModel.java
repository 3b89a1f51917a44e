package com.galravex.lib.base.model;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * 模型基类
 */
public abstract class BaseModel implements LifecycleObserver {

    //当生命周期发生销毁事件时 model 也进行销毁
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected abstract void onDestroy();
}
