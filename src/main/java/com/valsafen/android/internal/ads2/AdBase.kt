/*
 * Holds the state shared by every custom-integration ad and lets subclasses merge partial AdInit
 * updates into it. Each update copies only the non-null fields, so fields left out keep their
 * earlier values; the id starts empty and skipOffset starts at -1 until a value arrives. The
 * constructor stores the integration name and owning break before any subclass update runs.
 */
package com.valsafen.android.internal.ads2

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdInit
import com.valsafen.android.api.ads.CompanionAd
import com.valsafen.android.api.event.ads.AdIntegrationKind

internal abstract class AdBase : Ad {
    final override val customIntegration: String
    override val integration: AdIntegrationKind
        get() = AdIntegrationKind.CUSTOM
    private var _id: String = ""
    private var _skipOffset: Int = -1
    private var _customData: Any? = null
    val adBreak: AdBreakImpl

    override val id: String
        get() = _id

    override val skipOffset: Int
        get() = _skipOffset

    override val customData: Any?
        get() = _customData

    private val _companions = mutableListOf<CompanionAd>()
    override val companions: List<CompanionAd>
        get() = _companions

    abstract override val type: String

    var played = false
    var progress = 0.0

    constructor(
        customIntegration: String,
        adBreak: AdBreakImpl,
    ) : super() {
        this.customIntegration = customIntegration
        this.adBreak = adBreak
    }

    /**
     * Null fields are skipped, so this path can never clear a value back to null or its default.
     */
    open fun update(props: AdInit) {
        props.id?.let {
            _id = it
        }
        props.skipOffset?.let {
            _skipOffset = it
        }
        props.customData?.let {
            _customData = it
        }
    }

}
