package com.valsafen.android.api.abr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Extra settings of an adaptive bitrate strategy.
 */
public final class AbrStrategyMetadata {
    @Nullable
    private final Integer bitrate;

    private AbrStrategyMetadata(@Nullable Integer bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * @return the bitrate (bits per second) the player starts with, or null if the strategy picks it.
     */
    @Nullable
    public Integer getBitrate() {
        return bitrate;
    }

    public static final class Builder {
        @Nullable
        private Integer bitrate;

        /**
         * Sets the bitrate (bits per second) the player starts with.
         */
        @NonNull
        public Builder setBitrate(@Nullable Integer bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        @NonNull
        public AbrStrategyMetadata build() {
            return new AbrStrategyMetadata(bitrate);
        }
    }
}
