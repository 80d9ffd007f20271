package com.valsafen.android.api.source

/**
 * A media source: its address and format.
 */
open class TypedSource @JvmOverloads constructor(
    val src: String,
    val type: SourceType? = null,
)
