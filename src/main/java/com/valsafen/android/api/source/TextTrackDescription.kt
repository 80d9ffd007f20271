package com.valsafen.android.api.source

import com.valsafen.android.api.player.track.texttrack.TextTrackKind

/**
 * A text track that is loaded next to the media (sideloaded), named in a [SourceDescription].
 *
 * @param src the address of the text track file.
 * @param srclang the language of the track.
 * @param label the label of the track.
 * @param kind the kind of the track; subtitles when not given.
 * @param isDefault whether the track is the default one.
 */
class TextTrackDescription(
    val src: String,
    val srclang: String? = null,
    val label: String? = null,
    val kind: TextTrackKind? = null,
    val isDefault: Boolean = false,
)
