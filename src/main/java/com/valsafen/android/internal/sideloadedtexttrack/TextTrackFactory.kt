/*
 * Wraps one in-band track of a MediaPlayer as a TextTrackImpl, built once when the factory is
 * constructed. The MediaPlayer's track info sets the track's kind: metadata tracks get the
 * metadata kind and all others get subtitles. Its MIME type picks the text format. The adapter
 * turns mode changes into MediaPlayer selection: leaving DISABLED selects the track at its index,
 * and entering DISABLED deselects it. After either case the track is told it changed.
 */
package com.valsafen.android.internal.sideloadedtexttrack

import android.media.MediaFormat
import android.media.MediaPlayer
import android.util.Log
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.texttrack.cues.SortedCueList
import com.valsafen.android.internal.uid.nextTrackUid

private const val TAG = "TextTrackFactory"

/**
 * Makes the text track of an in-band track (subtitle, timed text or metadata) of a [MediaPlayer].
 * Its mode selects the track at [index] in the MediaPlayer (SHOWING, HIDDEN) or deselects it (DISABLED).
 */
class TextTrackFactory(
    private val mediaPlayer: MediaPlayer,
    private val index: Int,
    trackInfo: MediaPlayer.TrackInfo,
) {

    val textTrack: TextTrackImpl = createTextTrack(trackInfo)

    private inner class Adapter : TextTrackImpl.Adapter {
        // Starts DISABLED, so the first switch to SHOWING or HIDDEN selects the track.
        override var mode: TextTrackMode = TextTrackMode.DISABLED
            set(value) {
                val previous = field
                // Setting the same mode does nothing and fires no change.
                if (value == previous) {
                    return
                }
                // The new mode is kept even if the MediaPlayer call below fails.
                field = value
                try {
                    // A switch between SHOWING and HIDDEN makes no MediaPlayer call; only the mode
                    // and the change notice follow.
                    if (previous == TextTrackMode.DISABLED) {
                        mediaPlayer.selectTrack(index)
                    } else if (value == TextTrackMode.DISABLED) {
                        mediaPlayer.deselectTrack(index)
                    }
                } catch (exception: RuntimeException) {
                    // A failed select or deselect is logged rather than thrown, and the change is
                    // still announced.
                    Log.w(TAG, "Failed to change the selection of text track $index: ${exception.message}")
                }
                textTrack.change()
            }
    }

    private fun createTextTrack(trackInfo: MediaPlayer.TrackInfo): TextTrackImpl {
        // The uid serves as both the id string and the uid, and the track's language serves as
        // both label and language.
        val uid = nextTrackUid()
        val mime = trackInfo.format?.getString(MediaFormat.KEY_MIME)
        val isMetadata = trackInfo.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA
        val kind = if (isMetadata) TextTrackKind.METADATA else TextTrackKind.SUBTITLES
        return TextTrackImpl(
            uid.toString(),
            uid,
            trackInfo.language,
            trackInfo.language,
            kind.type,
            null,
            TextTrackReadyState.LOADED,
            textTrackTypeOf(mime, isMetadata),
            SortedCueList(),
            SortedCueList(),
            null,
            false,
            Adapter()
        )
    }

    /**
     * The order matters: a known MIME type wins even on a metadata track. So a metadata track with
     * MIMETYPE_TEXT_VTT is WEBVTT. Only other metadata, or a MIME type containing id3, becomes
     * ID3.
     */
    private fun textTrackTypeOf(mime: String?, isMetadata: Boolean): TextTrackType {
        return when {
            mime == MediaFormat.MIMETYPE_TEXT_VTT -> TextTrackType.WEBVTT
            mime == "application/ttml+xml" -> TextTrackType.TTML
            mime == MediaFormat.MIMETYPE_TEXT_SUBRIP -> TextTrackType.SRT
            isMetadata || mime?.contains("id3") == true -> TextTrackType.ID3
            else -> TextTrackType.NONE
        }
    }
}
