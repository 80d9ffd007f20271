package com.valsafen.android.internal.context

import android.view.View
import com.valsafen.android.api.player.Player

/**
 * What the app's players share: the live players, by their view.
 */
class ValsaFenViewSharedContext {
    val tpvMap: MutableMap<View, Player> = LinkedHashMap()
}

object SharedContextProvider {
    private val sharedContext = ValsaFenViewSharedContext()

    fun valsafenViewSharedContext(): ValsaFenViewSharedContext = sharedContext
}
