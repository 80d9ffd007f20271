/*
 * Builds a ReadonlyHespLatencyConfiguration through one static entry point, passing the four
 * numbers through in the same order.
 */
package com.valsafen.android.core.player.hesp;

import com.valsafen.android.internal.hesp.ReadonlyHespLatencyConfiguration;

public class HespLatencyConfigurationBridge {

    public static ReadonlyHespLatencyConfiguration createLatencyConfiguration(double catchupSpeed, double latencyThreshold, double maxSyncAttempts, double maxSyncWaitTime) {
        return new ReadonlyHespLatencyConfiguration(catchupSpeed, latencyThreshold, maxSyncAttempts, maxSyncWaitTime);
    }


}
