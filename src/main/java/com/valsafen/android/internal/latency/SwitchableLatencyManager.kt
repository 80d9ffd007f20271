/*
 * Forwards every LatencyManager read and write to a replaceable current manager, so callers keep
 * one object while the backing manager changes. Switching managers copies the enabled flag across,
 * so the on/off setting survives the swap.
 */
package com.valsafen.android.internal.latency

import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager

class SwitchableLatencyManager(context: LatencyManager) : LatencyManager {
    var currentContext: LatencyManager = context
        set(newContext) {
            // Re-assigning the same instance does nothing. Example: if the old manager is enabled
            // and the new one is not, the switch turns the new one on.
            if (newContext === field) return
            val enabled = field.isEnabled
            field = newContext
            newContext.isEnabled = enabled
        }

    override var isEnabled: Boolean
        get() = currentContext.isEnabled
        set(enabled) {
            currentContext.isEnabled = enabled
        }

    override val isMonitoringLivePlayback: Boolean
        get() = currentContext.isMonitoringLivePlayback

    override val currentLatency: Double? get() = currentContext.currentLatency

    override val currentLatencyConfiguration: LatencyConfiguration? get() {
        return currentContext.currentLatencyConfiguration
    }
}
