package com.valsafen.android.api.abr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An adaptive bitrate strategy: its type and, optionally, its metadata.
 */
public final class AbrStrategyConfiguration {
    @NonNull
    private final AbrStrategyType type;
    @Nullable
    private final AbrStrategyMetadata metadata;

    private AbrStrategyConfiguration(@NonNull AbrStrategyType type, @Nullable AbrStrategyMetadata metadata) {
        this.type = type;
        this.metadata = metadata;
    }

    /**
     * @return the type of the strategy, {@link AbrStrategyType#BANDWIDTH} unless set.
     */
    @NonNull
    public AbrStrategyType getType() {
        return type;
    }

    /**
     * @return the metadata of the strategy, or null if none was set.
     */
    @Nullable
    public AbrStrategyMetadata getMetadata() {
        return metadata;
    }

    public static final class Builder {
        @NonNull
        private AbrStrategyType type = AbrStrategyType.BANDWIDTH;
        @Nullable
        private AbrStrategyMetadata metadata;

        /**
         * Sets the type of the strategy.
         */
        @NonNull
        public Builder setType(@NonNull AbrStrategyType type) {
            this.type = type;
            return this;
        }

        /**
         * Sets the metadata of the strategy.
         */
        @NonNull
        public Builder setMetadata(@Nullable AbrStrategyMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @NonNull
        public AbrStrategyConfiguration build() {
            return new AbrStrategyConfiguration(type, metadata);
        }
    }
}
