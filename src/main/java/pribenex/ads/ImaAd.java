/*
 * Holds one linear Google IMA ad of an ImaAdBreak behind the Ad interface. Callers fill the public
 * fields (id, companions, skip offset, the IMA ad, a state) after construction, and the getters
 * read them back. Type, integration and custom data are fixed.
 */
package pribenex.ads;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.ads.CompanionAd;
import com.valsafen.android.api.ads.GoogleImaAd;
import com.valsafen.android.api.event.ads.AdIntegrationKind;

import java.util.List;

public final class ImaAd implements Ad {

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final int getSkipOffset() {
        return this.skipOffset;
    }

    @Override
    public final List<CompanionAd> getCompanions() {
        // Returns the field itself, not a copy, so it is null until a caller sets companions.
        return this.companions;
    }

    @Override
    public final String getType() {
        return "linear";
    }

    @Override
    public final Object getCustomData() {
        return null;
    }

    @Override
    public final String getCustomIntegration() {
        // Always null, like the custom data: an IMA ad has no custom integration name.
        return null;
    }

    @Override
    public final AdIntegrationKind getIntegration() {
        return AdIntegrationKind.GOOGLE_IMA;
    }

    public final ImaAdBreak adBreak;
    public int state;
    public GoogleImaAd googleImaAd;
    public String id;
    public List<CompanionAd> companions;
    public int skipOffset;

    public ImaAd(final ImaAdBreak adBreak) {
        this.adBreak = adBreak;
    }
}
