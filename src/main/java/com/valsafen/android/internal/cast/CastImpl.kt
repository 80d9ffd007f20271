package com.valsafen.android.internal.cast

import com.valsafen.android.api.cast.Cast
import com.valsafen.android.api.cast.chromecast.Chromecast

/**
 * Wraps the chromecast it is given, and isCasting reads it on every call with nothing cached.
 */
class CastImpl internal constructor(
    /**
     * The [ValsaFen Android Chromecast API][Chromecast] for controlling the casting.
     *
     * Attributes:
     *      `isCasting: Boolean`: value indicating whether the player is casting or not.
     */
    val _chromecast: Chromecast
) : Cast {

    override fun getChromecast() = _chromecast

    override fun isCasting(): Boolean =
        _chromecast.isCasting

}
