/*
 * Tracks whether the app is paused and forwards resume and pause events to registered listeners,
 * setting the background flag first so listeners read the new state.
 */
package com.valsafen.android.internal.lifecycle

import com.valsafen.android.internal.util.lifecycle.LifeCycleListener

import java.util.concurrent.CopyOnWriteArrayList

class LifeCycleRegistry {

    /**
     * Dispatch iterates a snapshot, so a listener may remove itself while being notified.
     */
    private val listeners = CopyOnWriteArrayList<LifeCycleListener>()

    var isInBackground = false
        private set

    fun addListener(listener: LifeCycleListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: LifeCycleListener) {
        listeners.remove(listener)
    }

    fun onResume() {
        isInBackground = false
        listeners.forEach { it.onTPVActivityResume() }
    }

    fun onPause() {
        isInBackground = true
        listeners.forEach { it.onTPVActivityPause() }
    }

    fun removeAllListeners() {
        listeners.clear()
    }

}
