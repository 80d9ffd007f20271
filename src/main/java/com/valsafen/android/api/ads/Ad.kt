package com.valsafen.android.api.ads

/**
 * An advertisement.
 */
interface Ad
