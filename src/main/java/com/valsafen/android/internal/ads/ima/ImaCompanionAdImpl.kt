/*
 * Adapts an IMA companion ad to the player's companion interface; only width, height and the
 * resource value come from the IMA object, and slot id, alt text, click-through and type are empty
 * strings.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.CompanionAd
import com.valsafen.android.api.ads.ima.GoogleImaCompanionAd

internal class ImaCompanionAdImpl(
    override val imaCompanionAd: CompanionAd
) : GoogleImaCompanionAd {
    override val adSlotId: String
        get() = ""

    override val altText: String
        get() = ""

    override val clickThrough: String
        get() = ""

    override val height: Int
        get() = imaCompanionAd.height

    override val resourceURI: String
        get() = imaCompanionAd.resourceValue

    override val type: String
        get() = ""

    override val width: Int
        get() = imaCompanionAd.width
}
