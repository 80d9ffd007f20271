/*
 * Keeps the ads and ad breaks that a server-side integration creates and updates, moves them
 * through playback, and turns each change into an ad event for listeners. Ads are grouped into
 * breaks by time offset. beginAd, endAd, skipAd and removeAd move ads in and out of currentAds,
 * and onAdFinished closes the current break once no ad is playing and none follows. Source
 * changes, skipping and teardown go to the optional handler. If the handler throws
 * AdIntegrationException, the work is done here instead; other failures become ad error events or
 * fatal player errors.
 */
package com.valsafen.android.internal.ads2

import android.util.Log
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.AdBreakInit
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.ServerSideAdIntegrationController
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.ads.AdEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.ads3.AdBeginEventImpl
import com.valsafen.android.internal.ads3.AdBreakBeginEvent
import com.valsafen.android.internal.ads3.AdBreakEndEvent
import com.valsafen.android.internal.ads3.AdEndEventImpl
import com.valsafen.android.internal.ads3.AdErrorEventImpl
import com.valsafen.android.internal.ads3.AdFirstQuartileEventImpl
import com.valsafen.android.internal.ads3.AdMidpointEventImpl
import com.valsafen.android.internal.ads3.AdRemoveEvent
import com.valsafen.android.internal.ads3.AdSkipEventImpl
import com.valsafen.android.internal.ads3.AdThirdQuartileEventImpl
import com.valsafen.android.internal.ads3.AddAdBreakEventImpl
import com.valsafen.android.internal.ads3.AddAdEventImpl
import com.valsafen.android.internal.ads3.RemoveAdBreakEventImpl
import com.valsafen.android.internal.collections.AdIntegrationException
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.event.ErrorEventImpl
import java.util.Date

internal class CustomServerSideAdIntegration(
    override val integration: String
) : EventDispatcherImpl<AdEvent<*>>(), ServerSideAdIntegrationController {
    /**
     * Flat list of every ad created here and not yet removed; toCustomAd checks membership against
     * it.
     */
    override val ads: MutableList<AdBase> = mutableListOf()
    override val adBreaks: MutableList<AdBreakImpl> = mutableListOf()

    /**
     * Contains ads that are currently playing.
     */
    val currentAds = mutableSetOf<AdBase>()

    /**
     * The ad break that is currently playing (only one).
     */
    var currentAdBreak: AdBreakImpl? = null
        /**
         * Changes go through setCurrentAdBreak so that break begin and end events are always
         * dispatched.
         */
        private set

    /**
     * When null, skip, resetSource and destroy do nothing, and setSource returns the description
     * unchanged.
     */
    var handler: ServerSideAdIntegrationHandler? = null
    /**
     * fatalError only reports when this is set; destroy clears it.
     */
    var errorDispatcher: ContentPlayerErrorDispatcher? = null

    /**
     * Recomputed on every read from the breaks' own lists.
     */
    val scheduledAds: List<AdBase> get() = adBreaks.flatMap(AdBreakImpl::scheduledAds)
    val scheduledAdBreaks: List<AdBreakImpl> get() = adBreaks.filter { !it.played }
    val isAdPlaying: Boolean get() = currentAds.isNotEmpty()

    /**
     * Membership is checked before the cast, so an Ad owned by another integration throws
     * IllegalStateException rather than being cast.
     */
    fun toCustomAd(ad: Ad) = if (ads.contains(ad)) {
        ad as AdBase
    } else {
        throw IllegalStateException("Ad does not belong to this integration")
    }

    fun toCustomAdBreak(adBreak: AdBreak) = if (adBreaks.contains(adBreak)) {
        adBreak as AdBreakImpl
    } else {
        throw IllegalStateException("Ad break does not belong to this integration")
    }

    /**
     * Returns the earliest break with exactly this offset, or null.
     */
    fun findAdBreakByOffset(offset: Int) = adBreaks.firstOrNull { it.timeOffset == offset }

    /**
     * With createAd, ads that share a timeOffset land in one break: two ads at 30 give one
     * AddAdBreak event and one break holding both.
     */
    fun getOrCreateAdBreak(init: AdBreakInit): AdBreakImpl {
        val timeOffset = init.timeOffset ?: throw IllegalArgumentException("Missing timeOffset for ad break")
        val existingAdBreak = findAdBreakByOffset(timeOffset)
        if (existingAdBreak != null) {
            return existingAdBreak
        }
        return createAdBreak(init)
    }

    /**
     * Always appends, even if a break with the same offset already exists.
     */
    override fun createAdBreak(props: AdBreakInit): AdBreakImpl {
        val timeOffset = props.timeOffset ?: throw IllegalArgumentException("Missing timeOffset for ad break")
        val adBreak = AdBreakImpl(integration, timeOffset, props)
        adBreaks += adBreak
        dispatchEvent(AddAdBreakEventImpl(Date(), adBreak))
        return adBreak
    }

    override fun updateAdBreak(adBreak: AdBreak, props: AdBreakInit) {
        toCustomAdBreak(adBreak).update(props)
    }

    override fun removeAdBreak(adBreak: AdBreak) {
        val customAdBreak = toCustomAdBreak(adBreak)
        // Iterates over a copy because removeAd changes the break's ad list. Each ad's remove
        // event is sent before the break's remove event.
        adBreak.ads.toList().forEach { removeAd(it) }
        adBreaks -= customAdBreak
        dispatchEvent(RemoveAdBreakEventImpl(Date(), adBreak))
    }

    override fun removeAllAds() {
        // Copied for the same reason: removeAdBreak shrinks adBreaks during the loop.
        adBreaks.toList().forEach { removeAdBreak(it) }
    }

    override fun createAd(init: AdInit, adBreak: AdBreak?): Ad {
        // break
        val customAdBreak = when (adBreak) {
            // An ad with no break and no offset goes into the break at offset 0.
            null -> getOrCreateAdBreak(AdBreakInit(timeOffset = init.timeOffset ?: 0))
            else -> toCustomAdBreak(adBreak)
        }

        // ad
        val customAd = when (init.type) {
            "linear" -> LinearAdImpl(integration, customAdBreak, init)
            "nonlinear" -> NonLinearAdImpl(integration, customAdBreak, init)
            else -> throw IllegalArgumentException("init.type must be linear or nonlinear")
        }

        // The ad is attached to its break and the list before the event, so listeners can already
        // resolve it through toCustomAd.
        customAdBreak.addAd(customAd)
        ads += customAd
        dispatchEvent(AddAdEventImpl(Date(), customAd))
        return customAd
    }

    override fun updateAd(ad: Ad, props: AdInit) {
        toCustomAd(ad).update(props)
    }

    override fun beginAd(ad: Ad) {
        val customAd = toCustomAd(ad)
        // Calling this again on an ad that is already playing has no effect.
        if (!currentAds.contains(customAd)) {
            currentAds += customAd
            customAd.adBreak.beginAd(customAd)
            // If the ad belongs to a different break, this ends the old break before beginning the
            // new one.
            setCurrentAdBreak(customAd.adBreak)
            dispatchEvent(AdBeginEventImpl(Date(), customAd))
        }
    }

    override fun endAd(ad: Ad) {
        val customAd = toCustomAd(ad)
        // Calls for an ad that is not playing are ignored.
        if (currentAds.contains(customAd)) {
            customAd.played = true
            // Read before onAdFinished, which uses it to decide whether the break is over.
            val hasMoreAdsAfter = customAd.adBreak.hasMoreAdsAfter(customAd)
            dispatchEvent(AdEndEventImpl(Date(), customAd))
            onAdFinished(customAd, hasMoreAdsAfter)
        }
    }

    override fun removeAd(ad: Ad) {
        val customAd = toCustomAd(ad)
        // Taken before the ad leaves its break, while its position is still known. Removing an ad
        // that is not playing still runs onAdFinished; removing it from currentAds then changes
        // nothing.
        val hasMoreAdsAfter = customAd.adBreak.hasMoreAdsAfter(customAd)
        ads -= customAd
        customAd.adBreak.removeAd(customAd)
        dispatchEvent(AdRemoveEvent(Date(), customAd))
        onAdFinished(customAd, hasMoreAdsAfter)
    }

    override fun skipAd(ad: Ad) {
        val customAd = toCustomAd(ad)
        if (currentAds.contains(customAd)) {
            customAd.played = true
            val hasMoreAdsAfter = customAd.adBreak.hasMoreAdsAfter(customAd)
            dispatchEvent(AdSkipEventImpl(Date(), customAd))
            onAdFinished(customAd, hasMoreAdsAfter)
        }
    }

    /**
     * The handler is asked first. AdIntegrationException makes the skip happen locally; any other
     * failure becomes an ad error event.
     */
    fun skip() {
        val handler = this.handler ?: return
        val ad = currentAds.firstOrNull() ?: return
        try {
            handler.skipAd(ad)
        } catch (e: AdIntegrationException) {
            skipAd(ad)
        } catch (t: Throwable) {
            error(t)
        }
    }

    override fun updateAdProgress(ad: Ad, newProgress: Double) {
        val customAd = toCustomAd(ad)
        if (!currentAds.contains(customAd)) {
            // Updates are only accepted between beginAd and the ad finishing.
            throw IllegalStateException("Cannot update ad progress on a non-started ad")
        }

        val progress = customAd.progress
        // Progress never goes back. Going from 0.2 to 0.8 fires first quartile, midpoint and third
        // quartile in one call; a later 0.6 keeps 0.8 and fires nothing.
        val progressNew = maxOf(progress, newProgress)
        customAd.progress = progressNew

        // notify first quartile
        if (progress < 0.25 && progressNew >= 0.25) {
            dispatchEvent(AdFirstQuartileEventImpl(Date(), customAd))
        }

        // notify midpoint
        if (progress < 0.5 && progressNew >= 0.5) {
            dispatchEvent(AdMidpointEventImpl(Date(), customAd))
        }

        // notify third quartile
        if (progress < 0.75 && progressNew >= 0.75) {
            dispatchEvent(AdThirdQuartileEventImpl(Date(), customAd))
        }
    }

    /**
     * The error is tied to the first playing ad, or to no ad if none is playing.
     */
    override fun error(error: Throwable) {
        dispatchEvent(
            AdErrorEventImpl(
                Date(),
                currentAds.firstOrNull(),
                error.message,
            )
        )
    }

    override fun fatalError(error: Throwable, code: ErrorCode) {
        // If the cause has no message, a generic one naming the integration is used.
        val exception = ValsaFenException(
            code,
            error.message ?: "Unknown error in server-side ad integration \"$integration\"",
            error,
        )
        errorDispatcher?.dispatchErrorEvent(ErrorEventImpl(Date(), exception))
    }

    fun onAdFinished(ad: AdBase, hasMoreAdsAfter: Boolean) {
        currentAds -= ad
        val adBreak = ad.adBreak
        // The break is closed only when nothing is playing, the finished ad's break is the current
        // one and no ad follows. For example, ending the first of two ads keeps the break open.
        if (currentAds.isEmpty() && currentAdBreak == adBreak && !hasMoreAdsAfter) {
            adBreak.setPlayed()
            setCurrentAdBreak(null)
        }
    }

    /**
     * Returns what the handler produces. On failure it reports a fatal AD_ERROR and returns null.
     */
    suspend fun setSource(description: SourceDescription): SourceDescription? {
        val handler = this.handler ?: return description
        return try {
            handler.setSource(description)
        } catch (t: Throwable) {
            fatalError(t, ErrorCode.AD_ERROR)
            null
        }
    }

    /**
     * AdIntegrationException falls back to removing all ads; other failures are fatal AD_ERRORs.
     */
    suspend fun resetSource() {
        val handler = this.handler ?: return
        try {
            handler.resetSource()
        } catch (e: AdIntegrationException) {
            // Fall back to removing all ads.
            removeAllAds()
        } catch (t: Throwable) {
            fatalError(t, ErrorCode.AD_ERROR)
        }
    }

    fun setCurrentAdBreak(adBreak: AdBreakImpl?) {
        // Setting the same break again sends no duplicate events.
        if (currentAdBreak == adBreak) {
            return
        }

        // The old break's end event always comes before the new break's begin event.
        currentAdBreak?.let {
            dispatchEvent(AdBreakEndEvent(Date(), it))
        }

        currentAdBreak = adBreak

        adBreak?.let {
            dispatchEvent(AdBreakBeginEvent(Date(), it))
        }
    }

    suspend fun destroy() {
        val handler = this.handler
        // Cleared before the handler's destroy runs, so later skip or source calls no longer reach
        // it.
        this.handler = null
        handler?.apply {
            try {
                destroy()
            } catch(t: AdIntegrationException) {
                // Ignored.
            } catch (t: Throwable) {
                Log.w("ServerSideAdIntegration", "Ignoring exception during destroy", t)
            }
        }
        // Ad removal and break end events are sent before the listeners are removed, so listeners
        // still receive them.
        removeAllAds()
        setCurrentAdBreak(null)
        errorDispatcher = null
        removeAllEventListeners()
    }
}
