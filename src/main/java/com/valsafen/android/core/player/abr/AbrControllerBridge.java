/*
 * Reads and sets the core's ABR controller: its strategy, with an Integer bitrate that may be
 * null, its target buffer and its initial bitrate.
 */
package com.valsafen.android.core.player.abr;

public interface AbrControllerBridge {

    enum StrategyType {
        BANDWIDTH,
        QUALITY,
        PERFORMANCE
    }

    StrategyType getStrategyType();

    void setAbrStrategy(StrategyType strategyType, Integer bitrate);

    int getTargetBuffer();

    void setTargetBuffer(int targetBuffer);

    Integer getInitialBitrate();

}
