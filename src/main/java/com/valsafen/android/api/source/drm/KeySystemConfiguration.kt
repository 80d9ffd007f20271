package com.valsafen.android.api.source.drm

/**
 * The settings of a key system: the address its licences are requested from, and the headers of those requests.
 */
class KeySystemConfiguration @JvmOverloads constructor(
    val licenseAcquisitionURL: String,
    val headers: Map<String, String>? = null,
)
