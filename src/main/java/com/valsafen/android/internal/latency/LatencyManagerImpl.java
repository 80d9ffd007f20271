/*
 * Holds latency state as plain mutable fields that the interface getters read back. The extra
 * setters carry no Override, so they lie outside the interface and are how the monitoring flag,
 * latency and configuration get written. Nothing is validated or synchronized, so each getter
 * returns the last value written, and the latency and configuration stay null until first set.
 */
package com.valsafen.android.internal.latency;

import com.valsafen.android.api.latency.LatencyConfiguration;
import com.valsafen.android.api.latency.LatencyManager;

public final class LatencyManagerImpl implements LatencyManager {
    private boolean isEnabled;
    private boolean isMonitoringLivePlayback;

    private Double currentLatency;

    private LatencyConfiguration currentLatencyConfiguration;

    @Override
    public boolean isEnabled() {
        return this.isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    @Override
    public boolean isMonitoringLivePlayback() {
        return this.isMonitoringLivePlayback;
    }

    public void setMonitoringLivePlayback(boolean monitoringLivePlayback) {
        this.isMonitoringLivePlayback = monitoringLivePlayback;
    }

    @Override
    public Double getCurrentLatency() {
        return this.currentLatency;
    }

    public void setCurrentLatency(Double currentLatency) {
        this.currentLatency = currentLatency;
    }

    @Override
    public LatencyConfiguration getCurrentLatencyConfiguration() {
        return this.currentLatencyConfiguration;
    }

    public void setCurrentLatencyConfiguration(LatencyConfiguration currentLatencyConfiguration) {
        this.currentLatencyConfiguration = currentLatencyConfiguration;
    }
}
