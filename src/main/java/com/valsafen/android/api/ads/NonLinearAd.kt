package com.valsafen.android.api.ads

/**
 * An ad shown over the content while it plays.
 */
interface NonLinearAd : Ad {
    val resourceURI: String

    val clickThrough: String
}
