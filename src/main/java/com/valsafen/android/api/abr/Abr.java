package com.valsafen.android.api.abr;

import androidx.annotation.NonNull;

/**
 * The adaptive bitrate settings of a player: its strategy and its target buffer.
 */
public interface Abr {

    /**
     * @return the strategy used to pick the quality of the stream.
     */
    @NonNull
    AbrStrategyConfiguration getAbrStrategy();

    /**
     * Sets the strategy used to pick the quality of the stream.
     */
    void setAbrStrategy(@NonNull AbrStrategyConfiguration abrStrategyConfiguration);

    /**
     * @return the amount of seconds the player tries to keep buffered.
     */
    int getTargetBuffer();

    /**
     * Sets the amount of seconds the player tries to keep buffered.
     */
    void setTargetBuffer(int targetBuffer);
}
