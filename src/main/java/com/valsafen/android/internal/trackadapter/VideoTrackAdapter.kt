package com.valsafen.android.internal.trackadapter

import android.media.MediaPlayer
import android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.VideoMediaTrackImpl

class VideoTrackAdapter(
  private val mediaPlayer: MediaPlayerProxy,
  index: Int,
  trackInfo: MediaPlayer.TrackInfo,
) : MediaTrackImpl.Adapter<VideoQuality> {

  /**
   * Disabling does nothing, and only selecting a track changes the selection.
   */
  override fun setEnabled(enabled: Boolean) {
    if (enabled) {
      mediaPlayer.selectTrack(videoTrack.uid)
    }
  }

  /**
   * Enabled means the proxy's selected video track equals this uid.
   */
  override fun isEnabled(): Boolean = videoTrack.uid == mediaPlayer.getSelectedTrack(MEDIA_TRACK_TYPE_VIDEO)

  /**
   * The uid is taken from this file's counter, so it can equal an audio track's uid.
   */
  val videoTrack = VideoMediaTrackImpl(
    (trackId++).toString(),
    index,
    trackInfo.language,
    trackInfo.language,
    "", // language displayName not supported by android api
    emptyList(),
    emptyList(), // codec not supported bt android api
    null,
    this
  )

  override fun setTargetQualities(qualities: List<VideoQuality>?) {
    // Empty body intended, target video qualities are determined by the abr of the OS
  }

  override fun setTargetQuality(quality: VideoQuality?) {
    // Empty body intended, target video quality is determined by the abr of the OS
  }
}

/**
 * File-private counter, so video and audio uids can both start at "0".
 */
private var trackId = 0
