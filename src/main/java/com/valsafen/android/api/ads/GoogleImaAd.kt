package com.valsafen.android.api.ads

import com.google.ads.interactivemedia.v3.api.Ad as ImaAd
import com.valsafen.android.api.ads.ima.GoogleImaAdBreak

/**
 * An ad of Google IMA or DAI: what IMA tells of it, and the IMA ad itself ([imaAd]).
 */
interface GoogleImaAd : Ad {
    val imaAd: ImaAd

    val adBreak: GoogleImaAdBreak

    val adSystem: String?

    val creativeId: String?

    val traffickingParameters: String

    val universalAdIds: List<UniversalAdId>

    /** The bitrate of the media file played, in kbit/s. */
    val vastMediaBitrate: Int

    val wrapperAdIds: List<String>

    val wrapperAdSystems: List<String>

    val wrapperCreativeIds: List<String>
}
