/*
 * Mirrors another text track list, the current context, as its own tracks. Attaching copies the
 * context's tracks in and subscribes to its events, and replacing the context detaches the old
 * list first. Add and remove events from the context become addTrack and removeTrack here, while
 * other list events are redispatched synchronously. destroy detaches the context and drops this
 * list's own listeners.
 */
package com.valsafen.android.internal.texttracks

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

class TextTrackSync(context: TextTrackList) : TextTrackList() {

   var currentContext: TextTrackList  = context
      set(newContext) {
         // Setting the same list again returns early, so its tracks are not removed and added
         // again.
         if (newContext === field) {
            return
         }
         // The old context's tracks are removed before the new context's tracks are added.
         detach(field)
         field = newContext
         attach(newContext)
      }

   // the context list turns its tracks' CHANGE into TRACKLISTCHANGE, forwarded below
   override val dispatchesTrackChanges: Boolean
      get() = false

   private val forwardEvents =  EventListener<TrackListEvent<*, *>> { event ->
      when(event) {
         is AddTrackEvent -> addTrack(event.track)
         is RemoveTrackEvent -> removeTrack(event.track)
         else -> dispatchEventSync(event)
      }
   }

   init {
      attach(context)
   }

   fun detach(trackList: TextTrackList) {
      trackList.removeAllEventListener(forwardEvents)
      // The listener is removed first, so the context's later events no longer reach this list
      // while its tracks are taken out.
      trackList.forEach { removeTrack(it) }
   }

   fun destroy() {
      detach(currentContext)
      removeAllEventListeners()
   }

   fun attach(trackList: TextTrackList) {
      //remember the tracks of the list that are currently showing
      val changedTracks = trackList.filter { it.mode == TextTrackMode.SHOWING }
      //add tracks
      trackList.forEach {
         addTrack(it)
      }
      // The listener is attached only after the copy, so existing tracks are added once and not
      // again through an add event.
      trackList.addAllEventListener(forwardEvents)
      //signal a change for the tracks that were showing
      changedTracks.forEach { (it as TextTrackImpl).change() }
   }
}
