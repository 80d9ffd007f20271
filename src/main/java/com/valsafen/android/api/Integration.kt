package com.valsafen.android.api

/**
 * An integration added to the player, of one [type].
 */
interface Integration {
    val type: IntegrationType
}
