/*
 * Describes one quality by its codecs, identifiers, labels, bandwidth figures and availability,
 * with destroy to release it.
 */
package com.valsafen.android.core.player.track;

public interface QualityBridge {

    void destroy();

    String getCodecs();

    String getId();

    String getLabel();

    String getName();

    int getAverageBandwidth();

    int getBandwidth();

    int getUid();

    boolean getAvailable();
}
