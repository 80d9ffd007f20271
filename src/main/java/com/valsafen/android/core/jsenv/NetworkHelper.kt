/*
 * Counts open network transfers with an atomic counter.
 */
package com.valsafen.android.core.jsenv

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the network transfers in progress.
 */
class NetworkHelper {
    private val transfers = AtomicInteger()

    /**
     * Each onConnect needs a matching onDisconnect; nothing clamps the count at zero.
     */
    fun onConnect() {
        transfers.incrementAndGet()
    }

    fun onDisconnect() {
        transfers.decrementAndGet()
    }
}
