package com.valsafen.android.api.source.mediatailor

import com.valsafen.android.api.source.TypedSource

/**
 * A source served through AWS MediaTailor ("integration": "mediatailor").
 */
class MediaTailorSource(src: String) : TypedSource(src) {
    val integration: String = "mediatailor"
}
