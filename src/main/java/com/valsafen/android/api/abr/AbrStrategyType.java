package com.valsafen.android.api.abr;

/**
 * What an adaptive bitrate strategy favours when it picks a quality.
 */
public enum AbrStrategyType {
    /**
     * The quality fitting the measured bandwidth.
     */
    BANDWIDTH,
    /**
     * The highest quality.
     */
    QUALITY,
    /**
     * The lowest quality.
     */
    PERFORMANCE
}
