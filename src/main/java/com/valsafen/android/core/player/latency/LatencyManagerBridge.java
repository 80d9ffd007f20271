/*
 * Extends LatencyManager with getters for the current latency and its configuration, whether live
 * playback is monitored, and an enabled switch.
 */
package com.valsafen.android.core.player.latency;

import com.valsafen.android.api.latency.LatencyConfiguration;
import com.valsafen.android.api.latency.LatencyManager;

public interface LatencyManagerBridge extends LatencyManager {

    Double getCurrentLatency();

    LatencyConfiguration getCurrentLatencyConfiguration();

    boolean isMonitoringLivePlayback();

    boolean isEnabled();

    void setEnabled(boolean enabled);

}
