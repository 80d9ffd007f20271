package com.valsafen.android.api.ads

/**
 * An ad shown next to another ad.
 */
interface CompanionAd
