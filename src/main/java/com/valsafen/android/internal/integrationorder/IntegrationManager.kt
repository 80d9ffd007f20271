/*
 * Keeps the supported integrations in a list ordered by ascending type priority and registers each
 * one with the lifecycle registry, the ads layer and the content player registry, depending on
 * which interfaces it implements. Routable integrations also form a chain of players: each
 * forwards to its backingPlayer, the last one forwards to contentPlayer, and the first one is
 * installed through swapPlayer. Types outside SUPPORTED_INTEGRATIONS are passed to the
 * RoutingPlayer base unchanged. Removal completes through callbacks, one integration at a time.
 * setSource resets first, lets ads rewrite the source and then calls the base. destroy runs the
 * base destroy, removes every integration, destroys ads and only then reports back.
 */
package com.valsafen.android.internal.integrationorder

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.collections.binarySearchInsertIndex
import com.valsafen.android.internal.contentplayer.RoutingPlayer
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.player.ContentPlayerRegistry
import com.valsafen.android.internal.ssai.AdsImpl
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Manage a stack of Integrations that can be added and removed as desired. Each integration that
 * implements [RoutableIntegration] will be inserted into the [ContentPlayer] stack, so its functionality
 * will partially take control on which commands get routed to the next entry in the stack.
 *
 *
 * The other integrations won't be part of the `ContentPlayer` stack, but rather be kept
 * track of separately.
 */
internal class IntegrationManager(
        private val contentPlayer: ContentPlayer,
        private val lifecycleManager: LifeCycleRegistry,
        val ads: AdsImpl,
        private val contentPlayerRegistry: ContentPlayerRegistry,
) : RoutingPlayer(contentPlayer), ContentPlayerErrorDispatcher {
    /**
     * Holds the message of the last error sent through dispatchErrorEvent; getError returns it
     * ahead of the base value.
     */
    private var _error: String? = null
    val integrations: CopyOnWriteArrayList<Integration> = CopyOnWriteArrayList()
    /**
     * Kept in the same priority order as integrations. Element i has element i+1 as its
     * backingPlayer, and the last element has contentPlayer.
     */
    val routableIntegrations: CopyOnWriteArrayList<RoutableIntegration> = CopyOnWriteArrayList()

    init {
        // Ad errors then pass through dispatchErrorEvent, so their message is recorded in _error
        // before the event is dispatched.
        ads.setErrorDispatcher(this)
    }

    override fun dispatchErrorEvent(event: ErrorEvent) {
        _error = event.errorObject.message
        dispatchEvent(event)
    }

    override fun getError(): String? {
        return _error ?: super.getError()
    }

    override fun addIntegration(integration: Integration) {
        checkNotDestroyed()
        // Unsupported types are not tracked here, so removeIntegration must also send them to the
        // base.
        if (!isSupported(integration)) {
            super.addIntegration(integration)
            return
        }

        // Prevents the same integration from being registered twice in the registries below.
        if (integrations.contains(integration))
            return // integration already added

        val index = integrations.binarySearchInsertIndex(integration, compareIntegrationByPriority)
        integrations.add(index, integration)
        // The checks are independent, so one integration can be registered in several places.
        if (integration is LifeCycleListener) {
            lifecycleManager.addListener(integration)
        }
        if (integration is AdsIntegration) {
            ads.addIntegration(integration)
        }
        if (integration is ContentPlayerFactory) {
            contentPlayerRegistry.register(integration)
        }
        if (integration is RoutableIntegration) {
            addRoutableIntegration(integration)
        }
    }

    override fun removeIntegration(integration: Integration) {
        checkNotDestroyed()
        // The completion is ignored, so the caller does not wait for an asynchronous routable
        // destroy to finish.
        removeIntegrationInternal(integration) {
            noOp()
        }
    }

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        // The base destroy must finish before integrations are removed. Because isDestroyed is
        // then true, routable removal skips rewiring and skips destroying the integration.
        super.destroy(force) { destroyResult -> onDestroyComplete(callback, destroyResult) }
    }

    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // The source that reaches the base is whatever ads.setSource returns after the reset, not
        // necessarily the description passed in.
        reset { resetResult -> setSourceOnReset(description, config, callback, resetResult) }
    }

    private fun onDestroyComplete(callback: ResultCallback<Void?>?, unused: Void?) {
        removeAllIntegrations {
            ads.destroy { result -> onAdsDestroyed(callback, result) }
        }
    }

    private fun setSourceOnReset(
            description: SourceDescription?,
            config: ValsaFenConfig,
            callback: ResultCallback<Void?>?,
            unused: Void?,
    ) {
        ads.setSource(description) { source -> continueSetSource(config, callback, source) }
    }

    private fun continueSetSource(
            config: ValsaFenConfig,
            callback: ResultCallback<Void?>?,
            source: SourceDescription?,
    ) {
        super.setSource(source, config, callback)
    }

    private fun onAdsDestroyed(callback: ResultCallback<Void?>?, unused: Unit) {
        callback?.onResult(null)
    }

    fun isSupported(integration: Integration): Boolean {
        // CAST has a priority but is not in the set, so it is always delegated to the base.
        return SUPPORTED_INTEGRATIONS.contains(integration.type)
    }

    private fun addRoutableIntegration(integration: RoutableIntegration) {
        // The insert index is computed before inserting, so previous and next are the neighbours
        // the new entry will sit between.
        val index = routableIntegrations.binarySearchInsertIndex(integration, compareIntegrationByPriority)

        // Example: with [GOOGLE_DAI(1), ANALYTICS(5)], adding THEO_ADS(3) gives index 1. THEO_ADS
        // backs onto ANALYTICS and GOOGLE_DAI now backs onto THEO_ADS. At index 0 there is no
        // previous, so the new entry becomes the head through swapPlayer.
        val previous = routableIntegrations.getOrNull(index - 1)
        val next: ContentPlayer? = routableIntegrations.getOrNull(index)

        routableIntegrations.add(index, integration)

        integration.backingPlayer = next ?: contentPlayer
        if (previous != null) {
            previous.backingPlayer = integration
        } else {
            swapPlayer(integration)
        }
        // setup runs only after the chain is wired, so the integration already has its
        // backingPlayer.
        integration.setup()
    }

    private fun removeRemainingIntegrations(integrations: ArrayDeque<Integration>, callback: () -> Unit) {
        // The next removal starts only inside the previous one's callback, so removals run
        // strictly in sequence.
        integrations.removeFirstOrNull()?.let {
            removeIntegrationInternal(it) {
                removeRemainingIntegrations(integrations, callback)
            }
        } ?: run {
            callback()
        }
    }

    private fun removeIntegrationInternal(integration: Integration, callback: () -> Unit) {
        if (!isSupported(integration)) {
            super.removeIntegration(integration)
            callback()
            return
        }
        // The callback is still called here so that a chain of removals keeps going.
        if (!integrations.contains(integration)) {
            callback()
            return // integration is not added before
        }
        integrations.remove(integration)
        if (integration is LifeCycleListener) {
            lifecycleManager.removeListener(integration)
        }
        if (integration is AdsIntegration) {
            ads.removeIntegration(integration)
        }
        if (integration is ContentPlayerFactory) {
            contentPlayerRegistry.unregister(integration)
        }
        if (integration is RoutableIntegration) {
            // For routables, the callback is deferred until removeRoutableIntegration finishes.
            removeRoutableIntegration(integration, callback)
        } else {
            callback()
        }
    }

    private fun removeRoutableIntegration(integration: RoutableIntegration, callback: () -> Unit) {
        val index = routableIntegrations.indexOf(integration)

        val previous = routableIntegrations.getOrNull(index - 1)
        // When the tail is removed, the chain falls back to contentPlayer.
        val next: ContentPlayer = routableIntegrations.getOrNull(index + 1) ?: contentPlayer

        routableIntegrations.removeAt(index)

        if (isDestroyed) {
            callback()
            return
        }

        // The previous entry bypasses the removed one. If the removed entry was the head, next is
        // swapped in as the routed player.
        if (previous != null) {
            previous.backingPlayer = next
        } else {
            swapPlayer(next)
        }
        integration.destroy(force = true) { callback() }
    }

    internal fun removeAllIntegrations(callback: () -> Unit = { noOp() }) {
        // A snapshot is taken because removeIntegrationInternal removes entries from integrations
        // while the queue is being drained.
        removeRemainingIntegrations(ArrayDeque(integrations), callback)
    }

    // Does nothing; used as the body of empty callbacks.
    inline fun noOp() {
    }

    companion object {
        /**
         * Only these types are managed here; any other type goes to the RoutingPlayer base.
         */
        private val SUPPORTED_INTEGRATIONS: EnumSet<IntegrationType> = EnumSet.of(
                IntegrationType.GOOGLE_IMA,
                IntegrationType.GOOGLE_DAI,
                IntegrationType.ANALYTICS,
                IntegrationType.AWS_MEDIATAILOR,
                IntegrationType.THEO_ADS,
                IntegrationType.MEDIA3,
                IntegrationType.MILLICAST,
                IntegrationType.THEO_LIVE,
        )
    }
}
