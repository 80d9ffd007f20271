package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType

/**
 * A Google DAI stream on demand.
 */
class GoogleDaiVodConfiguration : GoogleDaiConfiguration(StreamType.VOD)
