package com.valsafen.android.api.theolive

import com.valsafen.android.api.source.TypedSource

/**
 * A THEOlive channel to play: its [src] is the channel id, whose publication names the streams.
 */
class TheoLiveSource(channelId: String) : TypedSource(channelId)
