package com.valsafen.android.api.ads

/**
 * An ad that takes the place of the content while it plays.
 */
interface LinearAd : Ad {
    /** In seconds. */
    val duration: Int

    /**
     * The files of this ad, whose duration is whole seconds.
     */
    val mediaFiles: List<MediaFile>
}
