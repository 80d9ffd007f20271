package com.valsafen.android.internal.source

import com.valsafen.android.api.source.TypedSource

object TypedSourceFactory {
  /** The source with another address, e.g. its cached copy. */
  @JvmStatic
  fun createCopyWithOtherSource(source: TypedSource, src: String) = TypedSource(src, source.type, source.headers)
}
