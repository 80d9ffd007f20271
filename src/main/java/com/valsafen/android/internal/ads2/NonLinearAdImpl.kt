/*
 * A non-linear ad carrying a resource URI and a click-through string, both empty until an AdInit
 * supplies them.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.NonLinearAd

internal class NonLinearAdImpl : AdBase, NonLinearAd {

    override val type: String
        get() = "nonlinear"

    private var _resourceURI: String = ""
    override val resourceURI: String
        get() = _resourceURI

    private var _clickThrough: String = ""
    override val clickThrough: String
        get() = _clickThrough

    internal constructor(
        integration: String,
        adBreak: AdBreakImpl,
        props: AdInit
    ) : super(integration, adBreak) {
        update(props)
    }

    /**
     * Only non-null fields overwrite, so a later update without clickThrough keeps the earlier
     * one.
     */
    override fun update(props: AdInit) {
        super.update(props)
        props.clickThrough?.let {
            _clickThrough = it
        }
        props.resourceURI?.let {
            _resourceURI = it
        }
    }
}
