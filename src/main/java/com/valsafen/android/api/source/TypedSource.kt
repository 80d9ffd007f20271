package com.valsafen.android.api.source

import com.valsafen.android.api.source.drm.DRMConfiguration

/**
 * A media source: its address, format, the HTTP headers of its requests and its content protection.
 */
open class TypedSource @JvmOverloads constructor(
    val src: String,
    val type: SourceType? = null,
    val headers: Map<String, String>? = null,
    val drm: DRMConfiguration? = null,
)
