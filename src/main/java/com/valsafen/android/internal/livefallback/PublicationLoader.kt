/*
 * Fetches and caches channel publications. The private loading step finds or starts one deferred
 * fetch per channel id under a lock, and load and preloadPublications await those deferreds. Fetch
 * makes the GET request, turns error statuses into exceptions and parses the JSON body.
 */
package com.valsafen.android.internal.livefallback

import com.valsafen.android.internal.contentplayer.PlayerHost
import com.valsafen.android.internal.endpoint.AccountLockedException
import com.valsafen.android.internal.endpoint.Publication
import com.valsafen.android.internal.endpoint.PublicationDeletedException
import com.valsafen.android.internal.endpoint.PublicationNotFoundException
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import java.io.IOException
import java.net.URL

/**
 * Loads the publications of THEOlive channels (`<address>/channels/<id>`) through the player's network. A channel's
 * load is kept 60 minutes: a preload and the loads after it share one request.
 */
internal class PublicationLoader(private val valsaFen: PlayerHost) {
    /**
     * The SupervisorJob keeps one failed fetch from cancelling the scope and the other channels'
     * fetches.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val publications = HashMap<String, ExpiringDeferred>()

    fun preloadPublications(channelIds: List<String>): Deferred<List<Publication>> {
        // Every load starts here, before any await, so the channels are fetched in parallel. The
        // result keeps the order of channelIds, and any one failure fails the whole deferred.
        val loads = channelIds.map(::loading)
        return scope.async { loads.map { it.await() } }
    }

    suspend fun load(channelId: String): Publication = loading(channelId).await()

    private fun loading(channelId: String): ExpiringDeferred = synchronized(publications) {
        // An entry that has not expired is reused, so repeated loads of a channel share one
        // request. Otherwise a new fetch starts and replaces the entry.
        publications[channelId]?.takeUnless { it.isExpired }
            ?: ExpiringDeferred(scope.async { fetch(channelId) }).also { publications[channelId] = it }
    }

    private suspend fun fetch(channelId: String): Publication {
        val response = valsaFen.network.createInterceptableRequest("GET", URL("$ADDRESS/channels/$channelId"), emptyMap()).open()
        val body = response.getBody().decodeToString()
        // The body is read before the status is checked. A 404 and a 403 each get their own
        // exception; any other status outside 200 to 299 becomes an IOException.
        when (response.status) {
            404 -> throw PublicationNotFoundException()
            403 -> throw AccountLockedException()
            !in 200..299 -> throw IOException("Loading the publication of $channelId failed with status ${response.status}")
        }
        val publication = ValsaFenSerializer.fromJson(body, Publication::class.java)
        if (publication.deleted == true) throw PublicationDeletedException()
        return publication
    }

    companion object {
        // THEOlive's address; the system property valsafen.theolive.uri points it elsewhere
        val ADDRESS: String get() = System.getProperty("valsafen.theolive.uri", "https://discovery.vendor.example")
    }
}
