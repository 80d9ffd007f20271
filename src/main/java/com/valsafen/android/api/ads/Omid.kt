package com.valsafen.android.api.ads

/**
 * Open Measurement of the player's ads: the friendly obstructions over the player.
 */
interface Omid {
    fun addFriendlyObstruction(obstruction: OmidFriendlyObstruction)

    fun removeAllFriendlyObstructions()
}
