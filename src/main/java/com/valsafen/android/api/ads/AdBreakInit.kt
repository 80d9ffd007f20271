/*
 * Carries optional ad break settings; every field defaults to null.
 */
package com.valsafen.android.api.ads

data class AdBreakInit @JvmOverloads constructor(
    val timeOffset: Int? = null,
    val maxDuration: Int? = null,
    var customData: Any? = null
)
