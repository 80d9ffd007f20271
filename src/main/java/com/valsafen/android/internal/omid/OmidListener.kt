package com.valsafen.android.internal.omid

import com.valsafen.android.api.ads.OmidFriendlyObstruction

/**
 * Told of the friendly obstructions the app adds to or removes from Open Measurement.
 */
internal interface OmidListener {
    fun onFriendlyObstructionAdded(omidFriendlyObstruction: OmidFriendlyObstruction)

    fun onFriendlyObstructionsRemoved()
}
