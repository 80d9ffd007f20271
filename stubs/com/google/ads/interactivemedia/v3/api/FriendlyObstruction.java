// Stand-in for Google IMA's FriendlyObstruction (the IMA SDK; see ImaSdkFactory): a view over the ad that Open
// Measurement is not to count as hiding it (the stand-in measures nothing; the container keeps them).
package com.google.ads.interactivemedia.v3.api;

import android.view.View;

/**
 * IMA's has getView, getPurpose and getDetailedReason; this one only has fields.
 */
public final class FriendlyObstruction {
    final View view;
    final FriendlyObstructionPurpose purpose;
    final String detailedReason;

    FriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        this.view = view;
        this.purpose = purpose;
        this.detailedReason = detailedReason;
    }
}
