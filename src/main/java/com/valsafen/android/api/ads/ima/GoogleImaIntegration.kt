package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.Integration

/**
 * Google IMA's client-side ads: added to the player, it plays the ads of the Google IMA ad descriptions the player's
 * ads schedule, each at its time offset.
 *
 * @see com.valsafen.android.api.source.addescription.GoogleImaAdDescription
 */
interface GoogleImaIntegration : Integration
