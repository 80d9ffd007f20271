package com.valsafen.android.internal.ssai

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.ServerSideAdIntegrationController
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.ads2.CustomServerSideAdIntegration
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.omidsupport.OmidImpl
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The ads of the player: its ads integrations (which schedule, skip and list their own ads), the server-side
 * integrations the app registers by name (whose events it dispatches as its own, and whose breaks and ads it lists),
 * and the source they make of the one that is set.
 */
internal class AdsImpl : EventDispatcherImpl<AdsEvent<*>>(), Ads {
    /**
     * Copy-on-write, so the getters and skip may iterate while integrations are added or removed.
     */
    private val integrations = CopyOnWriteArrayList<AdsIntegration>()
    private var errorDispatcher: ContentPlayerErrorDispatcher? = null
    /**
     * Kept in registration order, which is the order in which setSource passes the description
     * along. Registering a name again replaces its integration but keeps its place.
     */
    private val customIntegrations = LinkedHashMap<String, CustomServerSideAdIntegration>()
    /**
     * Main.immediate runs a launch at once when already on the main thread. With SupervisorJob,
     * one failed launch does not cancel the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    override val isPlaying: Boolean
        get() = customIntegrations.values.any { it.isAdPlaying } || integrations.any { it.isAdPlaying }

    /**
     * A break of a custom integration wins over one of an ads integration.
     */
    override val currentAdBreak: AdBreak?
        get() = customIntegrations.values.firstNotNullOfOrNull { it.currentAdBreak }
            ?: integrations.firstNotNullOfOrNull { it.currentAdBreak }

    override val currentAds: List<Ad>
        get() = customIntegrations.values.flatMap { it.currentAds } + integrations.flatMap { it.getCurrentAds() }

    /**
     * Only the custom integrations' breaks.
     */
    override val scheduledAdBreaks: List<AdBreak>
        get() = customIntegrations.values.flatMap { it.scheduledAdBreaks }

    override val scheduledAds: List<Ad>
        get() = customIntegrations.values.flatMap { it.scheduledAds } + integrations.flatMap { it.scheduledAds }

    override fun skip() {
        customIntegrations.values.forEach { it.skip() }
        integrations.forEach { it.skip() }
    }

    // Each ads integration takes the descriptions it plays
    override fun schedule(adDescription: AdDescription) {
        integrations.forEach { it.schedule(adDescription) }
    }

    override val omid: Omid = OmidImpl()

    override fun registerServerSideIntegration(
        integration: String,
        factory: (ServerSideAdIntegrationController) -> ServerSideAdIntegrationHandler
    ) {
        val custom = CustomServerSideAdIntegration(integration)
        custom.handler = factory(custom)
        // Taken at registration, so an integration registered before setErrorDispatcher keeps
        // null.
        custom.errorDispatcher = errorDispatcher
        // Synchronous, so the integration's events reach this class's listeners on the
        // integration's thread, without a second post.
        custom.addAllEventListener(EventListener { dispatchEventSync(it) })
        customIntegrations[integration] = custom
    }

    fun setErrorDispatcher(dispatcher: ContentPlayerErrorDispatcher) {
        errorDispatcher = dispatcher
    }

    fun addIntegration(integration: AdsIntegration) {
        // Adding the same integration twice keeps one entry.
        integrations.addIfAbsent(integration)
    }

    fun removeIntegration(integration: AdsIntegration) {
        integrations.remove(integration)
    }

    // Each integration drops the ads of the last source, then each handler in turn may replace the description; a
    // fatal error of one leaves no source.
    fun setSource(description: SourceDescription?, callback: (SourceDescription?) -> Unit) {
        scope.launch {
            // Every integration is reset before any of them gets the new source.
            customIntegrations.values.forEach { it.resetSource() }
            var source = description
            for (integration in customIntegrations.values) {
                // Once a handler returns null, the later ones are skipped. For example, with A
                // returning d', B returning null and C after them, C never runs and the callback
                // gets null.
                source = integration.setSource(source ?: break)
            }
            callback(source)
        }
    }

    fun destroy(callback: (Unit) -> Unit) {
        // The ads integrations are dropped at once; the custom ones are destroyed on the main
        // thread, before the callback.
        integrations.clear()
        scope.launch {
            customIntegrations.values.forEach { it.destroy() }
            customIntegrations.clear()
            callback(Unit)
        }
    }
}
