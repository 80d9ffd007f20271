/*
 * Measures media buffered ahead of the playhead in milliseconds and rounds values to whole
 * hundreds for reporting.
 */
package com.valsafen.android.internal.cmcd

import com.valsafen.android.internal.contentplayer.PlayerHost
import kotlin.math.roundToInt

internal fun calculateRemainingBuffer(player: PlayerHost): Double {
    val position = player.currentTime
    val buffered = player.buffered
    val containingRange = buffered.find { it.start <= position && position <= it.end }
    // Distance from the playhead to the end of its containing range, times 1000; 0.0 when no range
    // holds it.
    return containingRange?.let {
        (it.end - position)*1000
    } ?: 0.0
}

internal fun Double.hectoRound(): Int =
    (this/100.0).roundToInt() *100
