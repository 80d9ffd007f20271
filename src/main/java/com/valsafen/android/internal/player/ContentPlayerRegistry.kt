/*
 * Keeps ContentPlayerFactory instances ordered by priority and picks a player for a source from
 * them. register adds a factory once and re-sorts, unregister removes it, and create asks each
 * factory in order whether it can play the source.
 */
package com.valsafen.android.internal.player

import android.content.Context
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.collections.sortWithSafe
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.network.InterceptableNetwork
import java.util.concurrent.CopyOnWriteArrayList

internal class ContentPlayerRegistry {

    /**
     * Copy-on-write, so create can iterate while another thread registers or unregisters; each
     * loop sees a snapshot.
     */
    private val factories = CopyOnWriteArrayList<ContentPlayerFactory>()

    internal fun create(
        source: SourceDescription,
        context: Context,
        viewsHolder: SurfaceRenderer,
        config: ValsaFenConfig,
        lifecycleManager: LifeCycleRegistry,
        network: InterceptableNetwork
    ): ContentPlayer? {
        // The first factory that can play the source decides the result
        for (factory in factories) {
            if (factory.canPlaySource(source)) {
                // Returns even when createPlayer gives null, so no later factory is tried.
                return factory.createPlayer(context, viewsHolder, config, lifecycleManager, network)
            }
        }
        // Also reached when no factories are registered.
        return null
    }

    fun register(factory: ContentPlayerFactory) {
        // addIfAbsent relies on equals, so registering the same factory twice keeps one entry.
        factories.addIfAbsent(factory)
        // Re-sorting after each add makes the first-match rule in create follow priority order.
        factories.sortWithSafe(PriorityComparator())
    }

    fun unregister(factory: ContentPlayerFactory) {
        factories.remove(factory)
    }

    class PriorityComparator : Comparator<ContentPlayerFactory> {
        override fun compare(o1: ContentPlayerFactory, o2: ContentPlayerFactory): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }

}
