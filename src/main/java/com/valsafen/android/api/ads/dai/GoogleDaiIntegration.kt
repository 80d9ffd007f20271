package com.valsafen.android.api.ads.dai

import com.google.ads.interactivemedia.v3.api.CuePoint
import com.valsafen.android.api.Integration

/**
 * Google DAI: added to the player, it plays the stream of each source with a Google DAI configuration, and its ads.
 */
interface GoogleDaiIntegration : Integration {
    /** The ad breaks of the stream playing. */
    val cuePoints: List<CuePoint>
}
