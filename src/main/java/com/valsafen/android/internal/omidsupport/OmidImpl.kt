package com.valsafen.android.internal.omidsupport

import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose
import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.OmidFriendlyObstruction
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose
import com.valsafen.android.internal.omid.OmidListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player's Open Measurement: the friendly obstructions the app adds, told to each listener (the ad integrations,
 * which hand them to their ad SDK).
 */
internal class OmidImpl : Omid {
    private val listeners = CopyOnWriteArrayList<OmidListener>()

    override fun addFriendlyObstruction(obstruction: OmidFriendlyObstruction) {
        listeners.forEach { it.onFriendlyObstructionAdded(obstruction) }
    }

    override fun removeAllFriendlyObstructions() {
        listeners.forEach { it.onFriendlyObstructionsRemoved() }
    }

    fun addListener(listener: OmidListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: OmidListener) {
        listeners.remove(listener)
    }

    companion object {
        // The purposes are named as IMA's
        fun transformObstructionPurpose(purpose: OmidFriendlyObstructionPurpose): FriendlyObstructionPurpose =
            FriendlyObstructionPurpose.valueOf(purpose.name)
    }
}
