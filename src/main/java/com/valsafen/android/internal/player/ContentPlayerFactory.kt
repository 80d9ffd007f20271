/*
 * Describes one way to build a ContentPlayer: ContentPlayerRegistry asks canPlaySource first, then
 * calls createPlayer, and orders factories by their priority.
 */
package com.valsafen.android.internal.player

import android.content.Context
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.network.InterceptableNetwork

internal interface ContentPlayerFactory {

    /**
     * Compared by enum ordinal when the registry sorts, so MEDIA3 comes before MILLICAST.
     */
    val priority: PlayerBackend

    fun canPlaySource(source: SourceDescription): Boolean

    /**
     * May return null, and the registry passes that null on instead of trying another factory.
     */
    fun createPlayer(
        context: Context,
        viewsHolder: SurfaceRenderer,
        config: ValsaFenConfig,
        lifecycleManager: LifeCycleRegistry,
        network: InterceptableNetwork
    ): ContentPlayer?

    @Suppress("unused")
    enum class PlayerBackend {
        MEDIA3,
        MILLICAST
    }

}
