/*
 * Carries a single ad's optional settings, each defaulting to null.
 */
package com.valsafen.android.api.ads

data class AdInit @JvmOverloads constructor(
    var type: String? = null,
    var timeOffset: Int? = null,
    var skipOffset: Int? = null,
    var id: String? = null,
    var duration: Int? = null,
    var clickThrough: String? = null,
    var resourceURI: String? = null,
    var mediaFiles: List<MediaFile>? = null,
    var customData: Any? = null,
)
