package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType

/**
 * A live Google DAI stream: its asset key.
 */
class GoogleDaiLiveConfiguration @JvmOverloads constructor(
    val assetKey: String? = null,
) : GoogleDaiConfiguration(StreamType.LIVE)
