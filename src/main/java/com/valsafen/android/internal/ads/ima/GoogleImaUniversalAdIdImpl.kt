package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.UniversalAdId as ImaUniversalAdId
import com.valsafen.android.api.ads.UniversalAdId

/**
 * Copies the registry and value of IMA's universal ad ID once, at construction, into the player's
 * UniversalAdId.
 */
internal class GoogleImaUniversalAdIdImpl(imaUniversalAdId: ImaUniversalAdId) : UniversalAdId {
    override val adIdRegistry: String = imaUniversalAdId.adIdRegistry

    override val adIdValue: String = imaUniversalAdId.adIdValue
}
