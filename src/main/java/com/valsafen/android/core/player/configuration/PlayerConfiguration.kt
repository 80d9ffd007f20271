/*
 * Holds an optional live offset and network configuration, both null by default.
 */
package com.valsafen.android.core.player.configuration

import com.valsafen.android.api.player.NetworkConfiguration

class PlayerConfiguration(@JvmField val liveOffset: Double? = null, @JvmField val networkConfiguration: NetworkConfiguration? = null) {
}
