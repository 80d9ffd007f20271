package com.valsafen.android.core.jsenv

/**
 * Aborts a request of the JavaScript core: [abort] runs each listener once; a listener added after it runs at once.
 */
class AbortController {
    private val listeners = mutableListOf<() -> Unit>()

    @Volatile
    var isAborted = false
        private set

    fun addAbortListener(listener: () -> Unit) {
        synchronized(this) {
            if (!isAborted) {
                listeners.add(listener)
                return
            }
        }
        listener()
    }

    fun abort() {
        val toRun = synchronized(this) {
            if (isAborted) return
            isAborted = true
            listeners.toList().also { listeners.clear() }
        }
        toRun.forEach { it() }
    }
}
