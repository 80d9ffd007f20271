/*
 * Holds log tag constants and logging entry points whose bodies are all empty, so calls to them
 * write nothing. The inline lambda variants never invoke msg, so a lazy message is never built.
 * The deprecated string overloads take an already-built message and discard it. The short e, w, i
 * and d wrappers forward to the lazy variants. Only printDeviceSpecification writes output,
 * through android.util.Log.
 */
package com.valsafen.android.internal.collections

import android.os.Build
import android.util.Log

@Suppress("UNUSED")
internal object Logger {
    /**
     * Tag constants for the tag parameter; each value starts with "THEO_", so Cache yields
     * "THEO_Cache".
     */
    const val MediaTailor = "THEO_MediaTailor"
    const val Cache = "THEO_Cache"
    const val Chromecast = "THEO_Chromecast"
    const val Media3 = "THEO_Media3"
    const val Millicast = "THEO_Millicast"
    const val GoogleDAI = "THEO_GoogleDAI"
    const val ContentPlayer = "THEO_ContentPlayer"
    const val PictureInPicture = "THEO_PictureInPicture"
    const val Fullscreen = "THEO_Fullscreen"
    const val HTTP = "THEO_HTTP"
    const val License = "THEO_License"
    const val GoogleIMA = "THEO_GoogleIMA"

    const val THEOAds = "THEO_THEOAds"
    /**
     * TheoLive yields "THEO_Live", not "THEO_TheoLive", so its value differs from its name.
     */
    const val TheoLive = "THEO_Live"

    // No-op: log output is disabled.
    inline fun logDebug(tag: String, msg: () -> String) {
    }

    // No-op: log output is disabled.
    inline fun logInfo(tag: String, msg: () -> String) {
    }

    // No-op: log output is disabled.
    inline fun logWarning(tag: String, msg: () -> String) {
    }

    // No-op: log output is disabled.
    inline fun logError(tag: String, msg: () -> String) {
    }

    // No-op: log output is disabled.
    inline fun logVerbose(tag: String, msg: () -> String) {
    }

    /**
     * With this eager overload, the caller builds msg before the call even though the body ignores
     * it; ReplaceWith rewrites such calls to the lambda form.
     */
    @Deprecated("use lazy version to avoid constructing unused message in release mode",
        ReplaceWith("logDebug(tag) { msg }"))
    @JvmStatic
    fun logDebug(tag: String, msg: String) {
    }

    @Deprecated("use lazy version to avoid constructing unused message in release mode",
        ReplaceWith("logInfo(tag) { msg }"))
    @JvmStatic
    fun logInfo(tag: String, msg: String) {
    }

    @Deprecated("use lazy version to avoid constructing unused message in release mode",
        ReplaceWith("logWarning(tag) { msg }"))
    @JvmStatic
    fun logWarning(tag: String, msg: String) {
    }

    @Deprecated("use lazy version to avoid constructing unused message in release mode",
        ReplaceWith("logError(tag) { msg }"))
    @JvmStatic
    fun logError(tag: String, msg: String) {
    }

    @Deprecated("use lazy version to avoid constructing unused message in release mode",
        ReplaceWith("logVerbose(tag) { msg }"))
    @JvmStatic
    fun logVerbose(tag: String, msg: String) {
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) = logError(tag) { msg }

    /**
     * Wraps the already-built string in a lambda and forwards it to the lazy warning variant.
     */
    @JvmStatic
    fun w(tag: String, msg: String) = logWarning(tag) { msg }

    @JvmStatic
    fun i(tag: String, msg: String) = logInfo(tag) { msg }

    @JvmStatic
    fun d(tag: String, msg: String) = logDebug(tag) { msg }

    /**
     * Uses the fixed tag "THEO_Trace" at verbose level, so callers pass no tag.
     */
    inline fun trace(msg: () -> String) = logVerbose("THEO_Trace", msg)

    /**
     * Builds a single multi-line report of JVM and Build properties.
     */
    @JvmStatic
    fun printDeviceSpecification() {
        // Any Exception from building or logging the report is caught and its stack trace printed,
        // so it never reaches the caller.
        try {
            val message = buildString {
                appendLine("Device Information")
                // System.getProperty can return null, which the string template prints as "null".
                appendLine("os.version: ${System.getProperty("os.version")}")
                appendLine("VERSION.SDK_INT (API level): ${Build.VERSION.SDK_INT}")
                appendLine("DEVICE: ${Build.DEVICE}")
                appendLine("MODEL: ${Build.MODEL}")
                appendLine("PRODUCT: ${Build.PRODUCT}")
                appendLine("VERSION.RELEASE: ${Build.VERSION.RELEASE}")
                appendLine("VERSION.INCREMENTAL: ${Build.VERSION.INCREMENTAL}")
                appendLine("BOARD: ${Build.BOARD}")
                appendLine("BOOTLOADER: ${Build.BOOTLOADER}")
                appendLine("BRAND: ${Build.BRAND}")
                // joinToString uses ", " as the separator, e.g. "arm64-v8a, armeabi-v7a".
                appendLine("SUPPORTED_ABIS: ${Build.SUPPORTED_ABIS.joinToString()}")
                appendLine("DISPLAY: ${Build.DISPLAY}")
                appendLine("FINGERPRINT: ${Build.FINGERPRINT}")
                appendLine("HARDWARE: ${Build.HARDWARE}")
                appendLine("HOST: ${Build.HOST}")
                appendLine("ID: ${Build.ID}")
                appendLine("MANUFACTURER: ${Build.MANUFACTURER}")
                appendLine("TAGS: ${Build.TAGS}")
                appendLine("TIME: ${Build.TIME}")
                appendLine("TYPE: ${Build.TYPE}")
                appendLine("USER: ${Build.USER}")
            }
            // The whole report is sent as one Log.i entry under "THEO_DeviceInfo", not one entry
            // per line.
            Log.i("THEO_DeviceInfo", message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
