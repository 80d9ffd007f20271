/*
 * Checks that TextTrackListAdapter turns the core's text track list into TextTrackList entries. A
 * track's id, mode and cues are read from the bridge, a mode set on the track is written back, and
 * cue events the core fires reach the track's listeners. trackValues is passed as a mutable map,
 * so the test can read what the adapter stored in it: the written mode and the events listener it
 * registered.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge
import com.valsafen.android.internal.contentplayer.coreObject
import com.valsafen.android.internal.texttracks.TextTrackList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextTrackListAdapterTest {
  @Test
  fun theCoresTracksAndCuesBecomeTextTracksWithTheirEvents() {
    // The cue content is a JSON string, and its "content" field is what the ENTERCUE listener
    // reads back.
    val cue = coreObject<TextTrackCueBridge>("id" to "c1", "uid" to 1L, "startTime" to 1.0, "endTime" to 2.0,
      "content" to """{"content":"hallo"}""")
    // Builds a date range cue whose custom attributes arrive as a JSON string.
    fun dateRange(uid: Long, attributes: String) = coreObject<DateRangeCueBridge>("id" to "d$uid", "uid" to uid,
      "startTime" to 0.0, "endTime" to 10.0, "startDate" to 1_700_000_000_000L, "customAttributes" to attributes)
    val trackValues = mutableMapOf<String, Any?>("id" to "t1", "uid" to 7, "kind" to "subtitles", "language" to "nl",
      "mode" to "hidden", "type" to "webvtt", "cues" to listOf(cue, dateRange(2, """{"X-AD":"spring","X-N":3}""")))
    val bridge = coreObject<TextTrackBridge>(trackValues)
    val list = TextTrackList()
    // The adapter fills the list as it is constructed, from a bridge with length 1 whose item is
    // the track.
    TextTrackListAdapter(coreObject<TextTrackListBridge>("length" to 1, "item" to bridge), list)

    val track = list.single()
    // Two cues, the text cue and the date range cue, with the mode "hidden" mapped to HIDDEN.
    assertEquals(listOf("t1", TextTrackMode.HIDDEN, 2), listOf(track.id, track.mode, track.cues?.length()))
    val attributes = track.cues!!.filterIsInstance<DateRangeCue>().single().customAttributes
    // The JSON number 3 reads back as 3.0.
    assertEquals("spring" to 3.0, attributes.getString("X-AD") to attributes.getDouble("X-N"))
    track.mode = TextTrackMode.SHOWING
    // Setting the mode on the track writes "showing" back to the core's track.
    assertEquals("showing", trackValues["mode"])

    val entered = mutableListOf<String?>()
    track.addEventListener(TextTrackEventTypes.ENTERCUE) { entered.add(it.cue.content?.optString("content")) }
    // Fires events as the core would, through the listener the adapter registered on the bridge.
    val events = trackValues["eventsListener"] as TextTrackBridge.EventsListener
    events.onEnterCue(cue)
    assertEquals(listOf("hallo"), entered)
    // a cue the core enters before adding it is added first; custom attributes that are no JSON are none
    events.onEnterCue(dateRange(3, "not json"))
    assertEquals(3, track.cues?.length())
    assertEquals(emptyMap<String, Any>(), track.cues!!.filterIsInstance<DateRangeCue>().single { it.id == "d3" }.customAttributes.asMap())
  }
}
