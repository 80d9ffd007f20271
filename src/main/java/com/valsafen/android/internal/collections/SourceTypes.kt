package com.valsafen.android.internal.collections

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource

internal object SourceTypes {

  /**
   * Guess the source type in url, when url is known.
   *
   * @param [url]
   * The url to guess from
   * @return
   * The guessed source type.
   */
  fun guessSourceTypeFromUrl(url: String) = when {
    // Substrings match anywhere in the url, ignoring case, and the first hit wins: a url holding
    // both "mpd" and "mp4" is DASH. A url with no match also falls back to DASH.
    url.contains("mpd", true) -> SourceType.DASH
    url.contains("m3u8", true) -> SourceType.HLS
    url.contains("hesp", true) -> SourceType.HESP
    url.contains("mp4", true) -> SourceType.MP4
    url.contains("aac", true) -> SourceType.AAC
    url.contains("mkv", true) -> SourceType.MKV
    url.contains("mp3", true) -> SourceType.MP3
    url.contains("wav", true) -> SourceType.WAV
    else -> SourceType.DASH
  }

  /**
   * A null source or a null type counts as not progressive.
   */
  fun isProgressiveSource(source: TypedSource?) = when (source?.type) {
    SourceType.MP4,
    SourceType.MKV,
    SourceType.MP3,
    SourceType.AAC,
    SourceType.WAV -> true
    else -> false
  }

}
