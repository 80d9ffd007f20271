package com.valsafen.android.internal.trackadapter

import android.media.MediaPlayer
import android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.mediatrack.AudioMediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

class AudioTrackAdapter(
  private val mediaPlayer: MediaPlayerProxy,
  index: Int,
  trackInfo: MediaPlayer.TrackInfo,
) : MediaTrackImpl.Adapter<AudioQuality> {

  /**
   * The uid comes from this file's counter, which never resets, so it is unique among audio tracks
   * only.
   */
  val audioTrack: AudioMediaTrackImpl = AudioMediaTrackImpl(
    (trackId++).toString(),
    index,
    trackInfo.language,
    trackInfo.language,
    "", // language displayName not supported by android api
    emptyList(), // channelType not supported by android api
    emptyList(), // codec not supported bt android api
    null,
    this
  )

  /**
   * Disabling does nothing, and a track is only switched away from by selecting another.
   */
  override fun setEnabled(enabled: Boolean) {
    if (enabled) {
      mediaPlayer.selectTrack(audioTrack.uid)
    }
  }

  /**
   * Enabled means the proxy's selected audio track equals this uid.
   */
  override fun isEnabled(): Boolean {
    return audioTrack.uid == mediaPlayer.getSelectedTrack(MEDIA_TRACK_TYPE_AUDIO)
  }

  override fun setTargetQualities(qualities: List<AudioQuality>?) {
    // Empty body intended, target audio qualities are determined by the abr of the OS
  }

  override fun setTargetQuality(quality: AudioQuality?) {
    // Empty body intended, target audio quality is determined by the abr of the OS
  }
}

/**
 * Private to this file, so it is separate from the video counter.
 */
private var trackId = 0
