package com.valsafen.android.api.ads

/**
 * A media file of a linear ad.
 */
interface MediaFile
