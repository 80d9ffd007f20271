package com.valsafen.android.internal.ssai

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The ads of the player: its ads integrations, and the source they make of the one that is set.
 */
internal class AdsImpl {
    private val integrations = CopyOnWriteArrayList<AdsIntegration>()
    private var errorDispatcher: ContentPlayerErrorDispatcher? = null

    fun setErrorDispatcher(dispatcher: ContentPlayerErrorDispatcher) {
        errorDispatcher = dispatcher
    }

    fun addIntegration(integration: AdsIntegration) {
        integrations.addIfAbsent(integration)
    }

    fun removeIntegration(integration: AdsIntegration) {
        integrations.remove(integration)
    }

    fun setSource(description: SourceDescription?, callback: (SourceDescription?) -> Unit) {
        callback(description)
    }

    fun destroy(callback: (Unit) -> Unit) {
        integrations.clear()
        callback(Unit)
    }
}
