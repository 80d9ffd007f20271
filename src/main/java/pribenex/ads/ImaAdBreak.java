/*
 * Holds one ad break served through Google IMA and exposes it through the GoogleImaAdBreak
 * interface. Duration limit and time offset are fixed at construction. The remaining duration, pod
 * info and played flag are public and mutable, so other code can update them later.
 */
package pribenex.ads;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.valsafen.android.api.ads.ima.GoogleImaAdBreak;
import com.valsafen.android.api.event.ads.AdIntegrationKind;

import java.util.ArrayList;
import java.util.List;

public final class ImaAdBreak implements GoogleImaAdBreak {

    @Override
    public final List getAds() {
        // Returns the list itself rather than a copy, so changes made through it alter this
        // break's ads.
        return this.ads;
    }

    @Override
    public final int getMaxDuration() {
        return this.maxDuration;
    }

    @Override
    public final double getMaxRemainingDuration() {
        return this.maxRemainingDuration;
    }

    @Override
    public final int getTimeOffset() {
        return this.timeOffset;
    }

    @Override
    public final String getCustomIntegration() {
        // There is no custom integration name, since getIntegration always reports GOOGLE_IMA.
        return null;
    }

    @Override
    public final AdIntegrationKind getIntegration() {
        return AdIntegrationKind.GOOGLE_IMA;
    }

    @Override
    public final AdPodInfo getImaAdPodInfo() {
        return this.imaAdPodInfo;
    }

    public final int maxDuration;
    public double maxRemainingDuration;
    public final int timeOffset;
    public final ArrayList ads;
    public AdPodInfo imaAdPodInfo;
    public boolean isPlayed;

    public ImaAdBreak(final int maxDuration, final double maxRemainingDuration, final int timeOffset, final AdPodInfo imaAdPodInfo) {
        this.maxDuration = maxDuration;
        this.maxRemainingDuration = maxRemainingDuration;
        this.timeOffset = timeOffset;
        // Starts empty; ads are added later, either through this public field or through the list
        // returned by getAds.
        this.ads = new ArrayList();
        this.imaAdPodInfo = imaAdPodInfo;
    }
}
