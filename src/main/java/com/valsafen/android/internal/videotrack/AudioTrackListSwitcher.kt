/*
 * Shows the tracks of an inner AudioTrackList that can be swapped at run time. When the context
 * changes, the old list's tracks are removed and its listener is detached, and then the new list's
 * tracks are added. A change event is then sent for each enabled track. While a context is
 * attached, its add and remove events are applied to this list, and any other event is
 * re-dispatched synchronously.
 */
package com.valsafen.android.internal.videotrack

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.audiotracklistevent.AudioTrackListChangeEvent
import java.util.Date

/**
 * A wrapper over [AudioTrackList] instances that allows for delegating to a different
 * context (ie. [AudioTrackList] instance).
 */
internal class AudioTrackListSwitcher(context: AudioTrackList) : AudioTrackList() {

    /**
     * Add and remove events go through addTrack and removeTrack, so this list updates its own
     * contents. This single instance is also what detachContext unregisters.
     */
    private val forwardEvents: EventListener<TrackListEvent<*, *>> = EventListener { event ->
        if (event is AddTrackEvent) {
            addTrack(event.track as MediaTrack<AudioQuality>)
        } else if (event is RemoveTrackEvent) {
            removeTrack(event.track as MediaTrack<AudioQuality>)
        } else {
            dispatchEventSync(event)
        }
    }

    var currentContext: AudioTrackList = context
        set(newContext) {
            // Assigning the same instance again does nothing, so no tracks are removed or re-added
            // and no change events are sent again.
            if (newContext === field) {
                return
            }

            // The old context is detached before field is replaced, so its tracks are removed
            // while it is still known.
            detachContext(field)

            field = newContext

            attachContext(field)
        }

    init {
        attachContext(context)
    }

    private fun detachContext(context: AudioTrackList) {
        context.removeAllEventListener(forwardEvents)

        for (track in context) {
            removeTrack(track)
        }
    }

    private fun attachContext(context: AudioTrackList) {
        // Example: a context with three tracks, one of them enabled, gives three additions and
        // then one change event, sent after the listener is registered.
        val enabled = context.filter { it.isEnabled }

        for (track in context) {
            addTrack(track)
        }

        context.addAllEventListener(forwardEvents)

        for (track in enabled) {
            dispatchEventSync(AudioTrackListChangeEvent(AudioTrackListEventTypes.TRACKLISTCHANGE, Date(), track))
        }
    }

    /**
     * Unregisters the listeners bound to the current context.
     */
    fun destroy() {
        // Removes the current context's tracks and forwarding listener first, then drops this
        // list's own listeners.
        detachContext(currentContext)

        removeAllEventListeners()
    }

}
