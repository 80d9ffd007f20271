/*
 * Marks qualities under 800000 bandwidth as bad-network-only and draws a random endpoint by
 * weight, removing it from the list.
 */
package com.valsafen.android.internal.livefallback

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.endpoint.Endpoint

fun VideoQuality.isBadNetworkOnly(): Boolean {
    return bandwidth < 800000L
}

internal fun pickWeighted(list: MutableList<Endpoint>): Endpoint {
    val total = list.map { it.weight }.sum()
    var randomNumber = Math.random() * total
    var index = 0

    // Example with weights 1 and 3: a draw of 2.0 leaves 1.0 after the first, then -2.0 after the
    // second, so index 1 is removed. A draw of zero takes index 0.
    while (randomNumber > 0) {
        randomNumber -= list[index++].weight
    }

    return list.removeAt((index - 1).coerceAtLeast(0))
}
