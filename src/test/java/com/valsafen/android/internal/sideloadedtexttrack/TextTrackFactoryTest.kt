/*
 * Wraps a subtitle TrackInfo of an Android MediaPlayer with TextTrackFactory. The test checks that
 * the track's language, kind and type come from its MediaFormat, and that mode changes become
 * selectTrack and deselectTrack calls on the player at the given index.
 */
package com.valsafen.android.internal.sideloadedtexttrack

import android.media.MediaFormat
import android.media.MediaPlayer
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextTrackFactoryTest {
  @Test
  fun anInBandTrackIsSelectedWhileShowingOrHiddenAndDeselectedWhenDisabled() {
    val calls = mutableListOf<String>()
    val mediaPlayer = object : MediaPlayer() {
      override fun selectTrack(index: Int) {
        calls.add("select $index")
      }

      override fun deselectTrack(index: Int) {
        calls.add("deselect $index")
      }
    }
    val format = MediaFormat().apply {
      setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_TEXT_VTT)
      setString(MediaFormat.KEY_LANGUAGE, "nl")
    }
    // TrackInfo's constructor taking a type and a MediaFormat is not public, so the test reaches
    // it by reflection.
    val info = MediaPlayer.TrackInfo::class.java.getDeclaredConstructor(Int::class.java, MediaFormat::class.java)
      .apply { isAccessible = true }.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, format)
    val track = TextTrackFactory(mediaPlayer, 2, info).textTrack
    assertEquals(listOf("nl", "subtitles", TextTrackType.WEBVTT), listOf(track.language, track.kind, track.type))
    track.mode = TextTrackMode.SHOWING
    track.mode = TextTrackMode.HIDDEN
    track.mode = TextTrackMode.DISABLED
    // Going from SHOWING to HIDDEN makes no call: the track is selected once and deselected once,
    // at index 2.
    assertEquals(listOf("select 2", "deselect 2"), calls)
  }
}
