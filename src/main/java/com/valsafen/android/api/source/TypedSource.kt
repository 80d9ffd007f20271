package com.valsafen.android.api.source

import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription

/**
 * A media source: its address, format, the HTTP headers of its requests, its content protection and its server-side
 * ad insertion.
 */
open class TypedSource @JvmOverloads constructor(
    val src: String,
    val type: SourceType? = null,
    val headers: Map<String, String>? = null,
    val drm: DRMConfiguration? = null,
    val ssai: SsaiDescription? = null,
)
