/*
 * Builds a source description that keeps another description's text tracks but plays a new list of
 * sources.
 */
package com.valsafen.android.internal.source

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource

object SourceDescriptionFactory {
  /** The description with other sources. */
  @JvmStatic
  fun createCopyWithOtherSources(description: SourceDescription, sources: List<TypedSource>) =
    SourceDescription(sources, description.textTracks)
}
