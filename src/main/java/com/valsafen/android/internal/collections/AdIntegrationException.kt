package com.valsafen.android.internal.collections

/**
 * Thrown by a server-side ad integration handler for what it does not do itself: the player then does it (a skip
 * skips the ad, a reset of the source removes all ads; a destroy needs nothing).
 */
class AdIntegrationException : Exception()
