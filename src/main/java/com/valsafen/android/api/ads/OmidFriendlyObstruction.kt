package com.valsafen.android.api.ads

import android.view.View

/**
 * A view over the player that Open Measurement is not to count as hiding the ad, for [purpose].
 */
class OmidFriendlyObstruction @JvmOverloads constructor(
    val view: View,
    val purpose: OmidFriendlyObstructionPurpose,
    val reasonString: String? = null,
)

/** Why a view covers the ad. */
enum class OmidFriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER,
}
