package com.valsafen.android.api.source.mediatailor

import com.valsafen.android.api.source.TypedSource

/**
 * A source served through AWS MediaTailor.
 */
class MediaTailorSource(src: String) : TypedSource(src)
