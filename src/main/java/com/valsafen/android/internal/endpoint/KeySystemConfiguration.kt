/*
 * Wraps one nullable license URL for a key system.
 */
package com.valsafen.android.internal.endpoint

data class KeySystemConfiguration(
    val licenseUrl: String?
) {
    override fun toString(): String {
        return "KeySystemConfiguration(licenseUrl=$licenseUrl)"
    }
}
