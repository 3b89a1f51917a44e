/*
 * Connects an androidx Lifecycle to a set of LifecycleEventListener callbacks. The constructor
 * registers this object as an observer, and the annotated handlers pass start, stop and destroy
 * events to every listener in the shared set. A listener added through addListener is told the
 * current state straight away, so it does not have to wait for the next event.
 */
package com.dalritra.glide.manager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.HashSet;
import java.util.Set;

import imaging.loader.core.manager.LifecycleEventListener;
import imaging.loader.core.manager.ListenerLifecycle;
import imaging.loader.core.util.CollectionUtils;

/**
 * 把自定义的生命周期绑定到官方生命周期
 */
public final class LifecycleLifecycle implements ListenerLifecycle, LifecycleObserver {
    /**
     * A HashSet, so adding the same listener twice keeps one entry and each event reaches it once;
     * removal relies on equals and hashCode matching.
     */
    public final Set<LifecycleEventListener> lifecycleListeners = new HashSet();
    public final Lifecycle lifecycle;

    public LifecycleLifecycle(Lifecycle lifecycle2) {
        this.lifecycle = lifecycle2;
        // Events start flowing as soon as the object is built; the observer is detached again only
        // in onDestroy.
        lifecycle2.addObserver(this);
    }

    @Override
    public void addListener(LifecycleEventListener lifecycleListener) {
        this.lifecycleListeners.add(lifecycleListener);
        // The current state is replayed at once: DESTROYED gives onDestroy, STARTED or RESUMED
        // gives onStart, and INITIALIZED or CREATED gives onStop, so a listener added before start
        // sees onStop first.
        if (this.lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            lifecycleListener.onDestroy();
        } else if (this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            lifecycleListener.onStart();
        } else {
            lifecycleListener.onStop();
        }
    }

    @Override
    public void removeListener(LifecycleEventListener lifecycleListener) {
        this.lifecycleListeners.remove(lifecycleListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner lifecycleOwner) {
        for (LifecycleEventListener lifecycleListener : CollectionUtils.snapshot(this.lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner lifecycleOwner) {
        for (LifecycleEventListener lifecycleListener : CollectionUtils.snapshot(this.lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        for (LifecycleEventListener lifecycleListener : CollectionUtils.snapshot(this.lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
        // Detaching after notifying ends delivery for this owner, but the listeners stay in the
        // set, and addListener still replays onDestroy to later listeners because the state
        // remains DESTROYED.
        lifecycleOwner.getLifecycle().removeObserver(this);
    }
}
