package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration

/**
 * A Google DAI stream on demand.
 */
class GoogleDaiVodConfiguration : GoogleDaiConfiguration()
