package com.valsafen.android.api.source.drm

/**
 * The settings of a key system: the address its licences are requested from.
 */
class KeySystemConfiguration(val licenseAcquisitionURL: String)
