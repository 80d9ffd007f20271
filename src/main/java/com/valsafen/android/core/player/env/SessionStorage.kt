package com.valsafen.android.core.player.env

import java.util.concurrent.ConcurrentHashMap

/**
 * Properties kept for as long as the app runs.
 */
class SessionStorage {
    private val properties = ConcurrentHashMap<String, String>()

    fun getProperty(key: String): String? = properties[key]

    fun setProperty(key: String, value: String) {
        properties[key] = value
    }
}
