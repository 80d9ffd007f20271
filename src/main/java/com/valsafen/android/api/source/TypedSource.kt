package com.valsafen.android.api.source

/**
 * A media source: its address, format and the HTTP headers of its requests.
 */
open class TypedSource @JvmOverloads constructor(
    val src: String,
    val type: SourceType? = null,
    val headers: Map<String, String>? = null,
)
