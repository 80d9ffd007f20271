package com.valsafen.android.api.hesp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The HESP (High Efficiency Streaming Protocol) functions of a player.
 */
public interface HespApi {

    /**
     * Listens to the HESP events of a player.
     */
    interface EventListener {

        /**
         * Called when the player jumps to the live point.
         */
        void onGoLive();

        /**
         * Called when the player seeks to recover from a too large latency.
         */
        void onLatencyRecoverySeek();
    }

    void addEventListener(@NonNull EventListener eventListener);

    void removeEventListener(@NonNull EventListener eventListener);

    /**
     * Jumps to the live point of the stream.
     */
    void goLive();

    /**
     * @return whether the player plays at the live point.
     */
    boolean isLive();

    /**
     * @return the HESP manifest of the current source, or null if there is none.
     */
    @Nullable
    JSONObject getManifest();
}
