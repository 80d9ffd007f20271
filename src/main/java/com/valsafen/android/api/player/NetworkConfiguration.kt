package com.valsafen.android.api.player

/**
 * The network settings the player hands to its core.
 */
class NetworkConfiguration
