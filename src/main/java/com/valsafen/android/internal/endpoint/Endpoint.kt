/*
 * Describes one playback source: its address, stream type, a float weight, optional content
 * protection and optional target latency, all printed by toString.
 */
package com.valsafen.android.internal.endpoint

data class Endpoint(
        val src: String,
        val type: StreamType,
        val weight: Float,
        val contentProtection: ContentProtectionConfiguration?,
        val targetLatency: Double?
) {
    override fun toString(): String {
        return "Endpoint(src=$src, type=$type, weight=$weight, contentProtection=$contentProtection, targetLatency=$targetLatency)"
    }
}
