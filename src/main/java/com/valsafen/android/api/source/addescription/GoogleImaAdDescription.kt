package com.valsafen.android.api.source.addescription

/**
 * A Google IMA ad: its ad tag ([sources], a VAST address) played at [timeOffset]: "start" (or none), "end", a
 * percentage of the content's duration ("50%"), or seconds ("90", "00:01:30").
 */
class GoogleImaAdDescription @JvmOverloads constructor(
    val sources: String,
    val timeOffset: String? = null,
) : AdDescription
