package com.valsafen.android.api.source

/**
 * What the player plays: one or more media sources.
 */
class SourceDescription(val sources: List<TypedSource>)
