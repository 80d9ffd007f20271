/*
 * Connects a Player's events to an AnalyticsReporter. Construction registers an error listener and
 * a source-change listener. Each source change arms a one-shot PLAYING listener, and the first
 * playing event after that reports a new impression from the current source, then unregisters
 * itself. isListeningToPlayEvent stops repeated source changes before playback from registering
 * that listener twice.
 */
package com.valsafen.android.internal.analytics

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource

internal class PlayerEventTracker(
    private val player: Player,
    private val reporter: AnalyticsReporter
) {
    private var isListeningToPlayEvent = false
    private val trackFirstPlaying: EventListener<PlayingEvent> = object : EventListener<PlayingEvent> {
        override fun handleEvent(event: PlayingEvent) {
            val sources = arrayListOf<TypedSource>()
            // Only the first typed source is reported; with no source or an empty list, the
            // impression goes out with an empty src and a null type.
            player.source?.sources?.getOrNull(0)?.let {
                sources.add(it)
            }
            var src = ""
            var sourceType: SourceType? = null
            if (sources.isNotEmpty()) {
                val typedSource = sources[0]
                src = typedSource.src
                sourceType = typedSource.type
            }
            // The null callback means the result is ignored; the reporter still drops the
            // impression unless the license allows impressions.
            reporter.reportNewImpression(src, sourceType, null)
            // Inside the object, this is the same instance as trackFirstPlaying, so the
            // registration made on source change is the one removed.
            player.removeEventListener(PlayerEventTypes.PLAYING, this)
            isListeningToPlayEvent = false
        }
    }

    init {
        listenForErrors()
        listenForSourceChanges()
    }

    fun listenForErrors() {
        player.addEventListener(PlayerEventTypes.ERROR, object : EventListener<ErrorEvent> {
            override fun handleEvent(event: ErrorEvent) {
                // A null message becomes an empty string; currentTime is scaled by 1000 and
                // truncated, so 12.3456 gives 12345.
                reporter.reportError(event.errorObject.message ?: "", (player.currentTime * 1000).toLong(), null)
            }
        })

    }

    fun listenForSourceChanges() {
        player.addEventListener(PlayerEventTypes.SOURCECHANGE, object : EventListener<SourceChangeEvent> {
            override fun handleEvent(event: SourceChangeEvent) {
                // The flag is cleared only after the playing listener fires, so source changes
                // before playback do not stack extra listeners.
                if (!isListeningToPlayEvent) {
                    player.addEventListener(PlayerEventTypes.PLAYING, trackFirstPlaying)
                    isListeningToPlayEvent = true
                }
            }
        })
    }
}
