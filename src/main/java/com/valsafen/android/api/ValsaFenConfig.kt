package com.valsafen.android.api

import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.api.theolive.THEOLiveConfig

/**
 * The player's configuration: its [license] (encoded; without one the player's default licence applies), the live
 * offset and the network settings handed to its core, and the THEOlive settings (without them, THEOlive makes its own).
 */
class ValsaFenConfig @JvmOverloads constructor(
    val license: String? = null,
    val liveOffset: Double? = null,
    val networkConfiguration: NetworkConfiguration? = null,
    val theoLiveConfiguration: THEOLiveConfig? = null,
)
