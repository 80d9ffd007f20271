package com.valsafen.android.api.source

/**
 * What the player plays: one or more media sources, and the text tracks given beside them.
 */
class SourceDescription @JvmOverloads constructor(
    val sources: List<TypedSource>,
    val textTracks: List<TextTrackDescription> = emptyList(),
)
