/*
 * Connects an androidx Lifecycle to a set of zh listeners. The constructor registers this object
 * as an observer. jx adds a listener and at once replays the current state to it, and sh removes
 * one. On start, stop and destroy, every listener gets xq, sh or jw respectively. Destroy also
 * unregisters this observer from the owner's lifecycle.
 */
package com.dorsario.glide.manager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import sh.jx.sh.c.sj;
import sh.jx.sh.c.zh;
import sh.jx.sh.h.hq;

public final class LifecycleLifecycle implements sj, LifecycleObserver {

    /**
     * A HashSet, so adding the same listener twice keeps one entry. The replay in jx still runs
     * for the second add.
     */
    public final Set<zh> listeners = new HashSet<>();
    public final Lifecycle lifecycle;

    public LifecycleLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        lifecycle.addObserver(this);
    }

    // Registers the listener and immediately replays the current lifecycle state to it
    @Override
    public void jx(zh listener) {
        listeners.add(listener);

        // DESTROYED gives jw. STARTED or RESUMED gives xq. INITIALIZED and CREATED fall through to
        // sh.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            listener.jw();
        } else if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            listener.xq();
        } else {
            listener.sh();
        }
    }

    @Override
    public void sh(zh listener) {
        listeners.remove(listener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner owner) {
        // Loops over the list that hq.sh returns for the set, not over the set itself.
        for (zh listener : (ArrayList<zh>) (ArrayList) hq.sh(listeners)) {
            listener.xq();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(LifecycleOwner owner) {
        for (zh listener : (ArrayList<zh>) (ArrayList) hq.sh(listeners)) {
            listener.sh();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner owner) {
        for (zh listener : (ArrayList<zh>) (ArrayList) hq.sh(listeners)) {
            listener.jw();
        }

        // Unregisters on destroy, so this object gets no more lifecycle events. The listener set
        // is left as it is.
        owner.getLifecycle().removeObserver(this);
    }
}
