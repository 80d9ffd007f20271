/*
 * Shows the tracks of an inner VideoTrackList that can be swapped at run time. When the context
 * changes, the old list's tracks are removed and its listener is detached, and then the new list's
 * tracks are added. A change event is then sent for each enabled track. While a context is
 * attached, its add and remove events are applied to this list, and any other event is
 * re-dispatched synchronously.
 */
package com.valsafen.android.internal.videotrack

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.videotracklistevent.VideoTrackListChangeEvent
import java.util.Date

/**
 * A wrapper over [VideoTrackList] instances that allows for delegating to a different
 * context (ie. [VideoTrackList] instance).
 */
internal class VideoTrackListSwitcher(context: VideoTrackList) : VideoTrackList() {

    /**
     * Add and remove events update this list through addTrack and removeTrack. The same listener
     * instance must be passed to removeAllEventListener in detachContext.
     */
    private val forwardEvents: EventListener<TrackListEvent<*, *>> = EventListener { event ->
        if (event is AddTrackEvent) {
            addTrack(event.track as MediaTrack<VideoQuality>)
        } else if (event is RemoveTrackEvent) {
            removeTrack(event.track as MediaTrack<VideoQuality>)
        } else {
            dispatchEventSync(event)
        }
    }

    var currentContext: VideoTrackList = context
        set(newContext) {
            // Reassigning the current instance is ignored, so change events are not emitted twice.
            if (newContext === field) {
                return
            }

            // The outgoing context is detached first, so its tracks leave this list before the new
            // ones arrive.
            detachContext(field)

            field = newContext

            attachContext(field)
        }

    init {
        attachContext(context)
    }

    private fun detachContext(context: VideoTrackList) {
        context.removeAllEventListener(forwardEvents)

        for (track in context) {
            removeTrack(track)
        }
    }

    private fun attachContext(context: VideoTrackList) {
        // The enabled tracks are captured first. Example: two tracks with one enabled give two
        // additions and one change event, sent after forwarding starts.
        val selected = context.filter { it.isEnabled }

        for (track in context) {
            addTrack(track)
        }

        context.addAllEventListener(forwardEvents)

        for (track in selected) {
            dispatchEventSync(VideoTrackListChangeEvent(VideoTrackListEventTypes.TRACKLISTCHANGE, Date(), track))
        }
    }

    /**
     * Unregisters the listeners bound to the current context.
     */
    fun destroy() {
        // Clears the context's tracks and forwarding listener before this list's own listeners are
        // dropped.
        detachContext(currentContext)
        removeAllEventListeners()
    }

}
