package com.valsafen.android.api.source

import com.valsafen.android.api.source.addescription.AdDescription

/**
 * What the player plays: one or more media sources, and the text tracks and ads given beside them.
 */
class SourceDescription @JvmOverloads constructor(
    val sources: List<TypedSource>,
    val textTracks: List<TextTrackDescription> = emptyList(),
    val ads: List<AdDescription>? = null,
)
