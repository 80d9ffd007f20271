/*
 * A linear ad that adds a duration and a media file list to the base ad state, both filled from
 * AdInit.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.LinearAd
import com.valsafen.android.api.ads.MediaFile

internal class LinearAdImpl : AdBase, LinearAd {
    override val type: String
        get() = "linear"

    private var _duration: Int = 0
    override val duration: Int
        get() = _duration
    private val _mediaFiles = mutableListOf<MediaFile>()
    override val mediaFiles: List<MediaFile>
        get() = _mediaFiles

    internal constructor(
        integration: String,
        adBreak: AdBreakImpl,
        props: AdInit
    ) : super(integration, adBreak) {
        update(props)
    }

    /**
     * Base fields merge first; a non-null mediaFiles replaces the whole list instead of appending,
     * and null leaves it untouched.
     */
    override fun update(props: AdInit) {
        super.update(props)
        props.duration?.let {
            _duration = it
        }
        props.mediaFiles?.let {
            _mediaFiles.clear()
            _mediaFiles.addAll(it)
        }
    }

}
