/*
 * Forwards process lifecycle events to three injected callbacks. ON_CREATE, ON_START and ON_STOP
 * run the create, foreground and background actions, and every other event is ignored. The
 * callbacks start null, so events that arrive before inject do nothing.
 */
package com.galravex.statistics.listener

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 应用进程生命周期：创建、前台、后台
 */
class ProcessLifecycleObserver : LifecycleEventObserver {

    private var onCreate: (() -> Unit)? = null
    private var onForeground: (() -> Unit)? = null
    private var onBackground: (() -> Unit)? = null

    /**
     * Calling this again replaces all three callbacks at once.
     */
    fun inject(onCreate: () -> Unit, onForeground: () -> Unit, onBackground: () -> Unit) {
        this.onCreate = onCreate
        this.onForeground = onForeground
        this.onBackground = onBackground
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> onCreate?.invoke()
            Lifecycle.Event.ON_START -> onForeground?.invoke()
            Lifecycle.Event.ON_STOP -> onBackground?.invoke()
            else -> {
            }
        }
    }
}
