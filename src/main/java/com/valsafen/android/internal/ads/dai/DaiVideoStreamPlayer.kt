/*
 * Adapts a ContentPlayer to the ad library's VideoStreamPlayer interface so the stream manager can
 * drive playback and hear back from it. A caller first takes a deferred from expectUrl. When the
 * stream manager calls loadUrl, the class starts listening to the player and completes that
 * deferred with the URL. While listening, the end of content reaches every registered callback as
 * content complete, and ID3 cues holding a TXXX frame reach them as user text. Pause and resume
 * notify callbacks before driving the player.
 */
package com.valsafen.android.internal.ads.dai

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.track.texttrack.EnterCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.collections.TimeConverter
import com.valsafen.android.internal.player.ContentPlayer
import kotlinx.coroutines.CompletableDeferred

/**
 * Bridges between the ad library and a ContentPlayer
 */
internal class DaiVideoStreamPlayer(
    private var player: ContentPlayer
) : VideoStreamPlayer {

    /**
     * Set by expectUrl and completed by loadUrl; if loadUrl runs before any expectUrl call, the
     * URL reaches no one.
     */
    private var urlDeferred: CompletableDeferred<String?>? = null
    /**
     * Guards startListening and stopListening so each adds or removes the listeners at most once
     * per cycle.
     */
    private var listening = false
    private val callbacks: MutableList<VideoStreamPlayer.VideoStreamPlayerCallback> = mutableListOf()
    private var maxVolume: Int = 100

    private val endedListener = EventListener<EndedEvent> { event ->
        onContentEnded(event)
    }
    private val addTrackListener = EventListener<AddTrackEvent> { event ->
        onTrackAdded(event)
    }
    private val enterCueListener = EventListener<EnterCueEvent> { event ->
        onCueEntered(event)
    }

    /**
     * Listens for the end of content, for tracks added later, and for cues on each ID3 track
     * already present; other track types are skipped.
     */
    fun startListening() {
        if (listening) {
            return
        }
        player.addEventListener(PlayerEventTypes.ENDED, endedListener)
        player.textTracks.addEventListener(TextTrackListEventTypes.ADDTRACK, addTrackListener)
        player.textTracks.forEach {
            if (it.type === TextTrackType.ID3) {
                it.addEventListener(TextTrackEventTypes.ENTERCUE, enterCueListener)
            }
        }
        listening = true
    }

    override fun addCallback(callback: VideoStreamPlayer.VideoStreamPlayerCallback) {
        callbacks += callback
    }

    // The URL the stream manager hands to loadUrl, which the integration awaits (null when the stream fails)
    fun expectUrl(): CompletableDeferred<String?> = CompletableDeferred<String?>().also { urlDeferred = it }

    fun stopListening() {
        if (!listening) {
            return
        }
        player.removeEventListener(PlayerEventTypes.ENDED, endedListener)
        player.textTracks.removeEventListener(TextTrackListEventTypes.ADDTRACK, addTrackListener)
        player.textTracks.forEach {
            if (it.type === TextTrackType.ID3) {
                it.removeEventListener(TextTrackEventTypes.ENTERCUE, enterCueListener)
            }
        }
        listening = false
    }

    override fun getContentProgress(): VideoProgressUpdate {
        // A duration of zero or less reports the library's not-ready value instead of a position
        // and duration pair.
        return if (player.duration <= 0) {
            VideoProgressUpdate.VIDEO_TIME_NOT_READY
        } else {
            VideoProgressUpdate(
                TimeConverter.secondsToMs(player.currentTime),
                TimeConverter.secondsToMs(player.duration)
            )
        }
    }

    override fun getVolume(): Int {
        // Scales the player's volume by 100 and truncates, so 0.755 gives 75.
        return (player.volume * 100).toInt()
    }

    override fun loadUrl(url: String, subtitles: MutableList<HashMap<String, String>>) {
        // Listening starts here, so ended and cue events flow only once a stream URL has been
        // loaded.
        startListening()
        urlDeferred?.complete(url)
    }

    override fun onAdBreakEnded() {
    }

    override fun onAdBreakStarted() {
    }

    override fun onAdPeriodEnded() {
    }

    override fun onAdPeriodStarted() {
    }

    override fun pause() {
        callbacks.forEach { callback -> callback.onPause() }
        player.pause()
    }

    override fun removeCallback(callback: VideoStreamPlayer.VideoStreamPlayerCallback) {
        callbacks -= callback
    }

    override fun resume() {
        callbacks.forEach { callback -> callback.onResume() }
        player.play()
    }

    override fun seek(timeMs: Long) {
        player.currentTime = TimeConverter.msToSeconds(timeMs)
    }

    private fun onContentEnded(event: EndedEvent) {
        callbacks.forEach { callback ->
            callback.onContentComplete()
        }
    }

    private fun onTrackAdded(event: AddTrackEvent) {
        // Tracks that appear after startListening get the cue listener here, but only when they
        // are ID3 tracks.
        if (event.track.type === TextTrackType.ID3) {
            event.track.addEventListener(TextTrackEventTypes.ENTERCUE, enterCueListener)
        }
    }

    private fun onCueEntered(event: EnterCueEvent) {
        // Only a cue whose JSON holds a content object with id TXXX is forwarded; a cue without
        // content, or with another id, is ignored.
        val content = event.cue.content
        val jsonContent = content?.optJSONObject("content")
        val id3Type = jsonContent?.optString("id")
        if ("TXXX".equals(id3Type)) { 
            // jsonContent is non-null here because id3Type was read from it; a missing text field
            // gives an empty string.
            val id3Text = jsonContent!!.optString("text")
            callbacks.forEach { callback ->
                callback.onUserTextReceived(id3Text)
            }
        }
    }
}
