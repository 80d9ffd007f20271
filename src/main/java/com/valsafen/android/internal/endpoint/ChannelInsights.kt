/*
 * Holds one nullable insights-enabled flag with an explicit toString.
 */
package com.valsafen.android.internal.endpoint

data class ChannelInsights(
        val enabled: Boolean?
) {
    override fun toString(): String {
        return "ChannelInsights(enabled=$enabled)"
    }
}
