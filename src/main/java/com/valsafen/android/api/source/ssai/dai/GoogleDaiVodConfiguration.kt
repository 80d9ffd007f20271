package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType

/**
 * A Google DAI stream on demand: its content source and video ids.
 */
class GoogleDaiVodConfiguration @JvmOverloads constructor(
    val contentSourceId: String? = null,
    val videoId: String? = null,
) : GoogleDaiConfiguration(StreamType.VOD)
