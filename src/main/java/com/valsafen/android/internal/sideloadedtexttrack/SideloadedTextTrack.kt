/*
 * Downloads the sideloaded subtitle file named by a track description, detects its format, parses
 * it and registers the resulting track in the text track list. The download runs on the IO scope,
 * and the track is created and published on the main scope. Once the mode is SHOWING or HIDDEN,
 * each player time update drives updateCues. updateCues asks the parsed subtitle for the cues at
 * that time and diffs them against the track's active cues by id. destroy disables the track and
 * cancels both scopes.
 */
package com.valsafen.android.internal.sideloadedtexttrack

import android.util.Log
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.internal.cue.TextTrackCueBase
import com.valsafen.android.internal.texttrack.cues.SortedCueList
import com.valsafen.android.internal.http.HttpRequestImpl
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.subtitle.Subtitle
import com.valsafen.android.internal.subtitle.SubtitleParser
import com.valsafen.android.internal.subtitlecue.SubtitleCue
import com.valsafen.android.internal.texttracks.TextTrackList
import com.valsafen.android.internal.uid.nextCueUid
import com.valsafen.android.internal.uid.nextTrackUid
import com.valsafen.android.internal.webvtt.WebvttCue
import com.valsafen.android.internal.webvtt.WebvttParser
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val TAG = "SideloadedTextTrack"

class SideloadedTextTrack(
        private val player: ContentPlayer,
        private val textTrackDescription: TextTrackDescription,
        private val textTrackList: TextTrackList,
) : TextTrackAdapterHandle(), TextTrackImpl.Adapter {
    /**
     * Holds the parsed result once createTextTrack succeeds; it stays null while loading or after
     * a failure, and then updateCues sees no cues.
     */
    private var subtitle: Subtitle? = null
    /**
     * Null until the download and parse finish on the main scope, so cue updates before then
     * return early.
     */
    override var textTrack: TextTrackImpl? = null
        private set
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private val mainScope: CoroutineScope = MainScope()
    /**
     * Setting the mode immediately adds or removes the time-update listener; modes other than the
     * three handled are stored without side effects.
     */
    override var mode: TextTrackMode = TextTrackMode.DISABLED
        set(value) {
            field = value
            when (value) {
                TextTrackMode.DISABLED -> disable()
                TextTrackMode.SHOWING, TextTrackMode.HIDDEN -> enable()
                else -> {}
            }
        }

    private val timeupdateListener: EventListener<TimeUpdateEvent> = EventListener {
        updateCues(it.currentTime)
    }

    init {
        // Loading starts as soon as the object is built, so the track shows up in the list
        // asynchronously.
        loadSubtitles()
    }

    override fun destroy() {
        // Disabling first detaches the time-update listener. Cancelling the scopes then drops a
        // download or publish that has not finished yet.
        mode = TextTrackMode.DISABLED
        ioScope.cancel()
        mainScope.cancel()
    }

    fun enable() {
        // Removing before adding keeps repeated enable calls from registering the same listener
        // twice.
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        textTrack?.change()
    }

    fun disable() {
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeupdateListener)
        textTrack?.change()
    }

    fun loadSubtitles() {
        ioScope.launch {
            try {
                // MalformedURLException is an IOException, so a bad src is logged by the catch
                // below rather than thrown.
                val httpRequest = HttpRequestImpl("GET", URL(textTrackDescription.src), hashMapOf())

                val httpResponse = httpRequest.open()
                val bytePayload = httpResponse.getBody()
                // Decodes the body as UTF-8.
                val stringPayload = bytePayload.decodeToString()

                mainScope.launch {
                    // Create and register the track on the main thread
                    val trackImpl = createTextTrack(stringPayload)
                    // The track is added to the list before the field is set; if parsing fails,
                    // nothing is added and the field becomes null.
                    trackImpl?.let { textTrackList.addTrack(it) }
                    textTrack = trackImpl
                }
            } catch (ioException: IOException) {
                Log.w(TAG, "Failed to open text track file: ${ioException.message}")
            }
        }
    }

    /**
     * WebVTT cue times are scaled by 1E-06, the inverse of the scaling in updateCues, so a start
     * of 2,500,000 becomes 2.5. Any other cue type starts at the current time and never ends on
     * its own.
     */
    fun createCue(cue: SubtitleCue, time: Double): TextTrackCueBase {
        when (cue) {
            is WebvttCue -> {
                return TextTrackCueBase(
                        cue.id.toString(),
                        nextCueUid(),
                        cue.startTime * 1E-06,
                        cue.endTime * 1E-06,
                        encodeCueContent(cue)
                )
            }
            else -> return TextTrackCueBase(
                    cue.id.toString(),
                    nextCueUid(),
                    time,
                    Double.POSITIVE_INFINITY,
                    encodeCueContent(cue)
            )
        }
    }

    fun exitActiveCues() {
        // The cast assumes activeCues is a SortedCueList, the type createTextTrack supplies.
        val cueList = textTrack?.let { it.activeCues as SortedCueList } ?: return
        // Iterates over a copy, so exiting and removing cues cannot disturb the loop if those
        // calls change the active list.
        for (cue in cueList.toList()) {
            val trackcue = cue as TextTrackCueBase
            textTrack?.exitCue(trackcue)
            textTrack?.removeCue(trackcue)
        }
    }

    fun updateCues(time: Double) {
        // Player time is scaled by 1e6 and rounded for the lookup; 1.5 becomes 1,500,000.
        val newSubtitleCues = subtitle?.getCuesAt(Math.round(time * 1e6))
        val cueList = textTrack?.let { it.activeCues as SortedCueList } ?: return

        if(newSubtitleCues === null) {
            // if we have no cues, exit and remove all currently active cues.
            exitActiveCues()
        }
        else {
            // else we diff the current cue list with the new cue list.
            val cuesToAdd = mutableListOf<TextTrackCueBase>()
            val cuesToRemove = cueList.toMutableList() // optimistically assume that we will remove all current cues.
            for (newCue in newSubtitleCues) {
                // Cues match on their string id, the same id createCue gives each
                // TextTrackCueBase. For example, with A and B active and B and C returned, C is
                // added and entered, A is exited and removed, and B is left alone.
                val matchingCue = cueList.find { it.id == newCue.id.toString() }
                if (matchingCue == null) {
                    // if a new cue doesn't have a match in the current cue list, we are going to add it.
                    cuesToAdd.add(createCue(newCue, time));
                } else {
                    // else we remove the current cue from the list of cues to remove, since we have
                    // determined that it is still a valid cue.
                    cuesToRemove.remove(matchingCue)
                }
            }

            // add new cues
            for (cue in cuesToAdd) {
                // Each cue is added before it is entered, and exited before it is removed, so the
                // track never enters a cue it does not hold.
                textTrack?.addCue(cue)
                textTrack?.enterCue(cue)
            }

            // remove old cues
            for (cue in cuesToRemove) {
                textTrack?.exitCue(cue)
                textTrack?.removeCue(cue)
            }
        }
    }

    fun createTextTrack(textPayload: String): TextTrackImpl? {
        // Content not detected as WebVTT is typed SRT, which has no parser here, so it ends in the
        // null return below.
        val trackType = getTextTrackTypeFromString(textPayload);
        val subtitleParser = createParser(trackType);

        if(subtitleParser === null){
            Log.w(TAG, "Unable to parse subtitle of type: $trackType")
            return null
        }

        try {
            // The parsed subtitle is stored before the track exists, so it is ready when the first
            // time update arrives.
            subtitle = subtitleParser.parse(textPayload, true)
            val uid = nextTrackUid();
            val id = uid.toString()
            val label = textTrackDescription.label
            val srclang = textTrackDescription.srclang
            val kind: TextTrackKind? = textTrackDescription.kind

            return TextTrackImpl(
                    id,
                    uid,
                    label,
                    srclang,
                    kind?.type ?: TextTrackKind.SUBTITLES.type,
                    null,
                    TextTrackReadyState.LOADED,
                    trackType,
                    SortedCueList(),
                    SortedCueList(),
                    textTrackDescription.src,
                    textTrackDescription.isDefault,
                    this
            )
        }catch (ioError : IOException){
            Log.w(TAG, "Failed to parse subtitle track: ${ioError.message}")
            return null;
        }
    }

    fun createParser(type: TextTrackType): SubtitleParser? {
        return when (type) {
            TextTrackType.WEBVTT -> WebvttParser()
            else -> {
                Log.w(TAG, "Unsupported text track type");
                null;
            }
        }
    }
}
