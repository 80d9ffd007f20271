package com.valsafen.android.internal.analytics2

/**
 * The values each THEOlive report carries: the device's user agent and the time in seconds since the epoch.
 */
internal object SessionDefaults {
    fun userAgent(): String = System.getProperty("http.agent") ?: ""

    fun currentTime(): Int = (System.currentTimeMillis() / 1000).toInt()
}
