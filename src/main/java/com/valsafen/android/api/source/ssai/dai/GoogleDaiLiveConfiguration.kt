package com.valsafen.android.api.source.ssai.dai

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration

/**
 * A live Google DAI stream.
 */
class GoogleDaiLiveConfiguration : GoogleDaiConfiguration()
