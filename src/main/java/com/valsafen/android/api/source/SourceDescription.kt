package com.valsafen.android.api.source

import com.valsafen.android.api.source.addescription.AdDescription

/**
 * What the player plays: one or more media sources, and the text tracks and ads given beside them. Every parameter
 * has a default, so JSON read without one of them (e.g. no "textTracks") keeps its default.
 */
class SourceDescription @JvmOverloads constructor(
    val sources: List<TypedSource> = emptyList(),
    val textTracks: List<TextTrackDescription> = emptyList(),
    val ads: List<AdDescription>? = null,
)
