package com.valsafen.android.api.ads

/**
 * A group of ads played at one moment.
 */
interface AdBreak
