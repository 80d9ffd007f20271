/*
 * An audio or video track of the core: its identity, its qualities, the active one and the target
 * ones. Targets can be set singly or as a list, or cleared, and the listener hears active,
 * unavailable and target quality changes.
 */
package com.valsafen.android.core.player.track;

import java.util.List;

public interface MediaTrackBridge {

    QualityBridge getActiveQuality();

    boolean getEnabled();

    String getId();

    String getKind();

    String getLabel();

    String getLanguage();

    List<QualityBridge> getQualities();

    List<QualityBridge> getTargetQuality();

    int getUid();

    void clearTargetQuality();

    void setEnabled(boolean enabled);

    void setEventsListener(EventsListener eventsListener);

    void setTargetQualities(List<QualityBridge> qualities);

    void setTargetQuality(QualityBridge quality);

    interface EventsListener {

        void onActiveQualityChange(QualityBridge quality);

        void onQualityUnavailable(QualityBridge quality);

        void onTargetQualityChange(List<QualityBridge> qualities);
    }
}
