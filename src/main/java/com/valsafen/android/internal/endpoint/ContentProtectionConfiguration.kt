/*
 * Pairs a nullable integration name with an optional Widevine key-system configuration, both
 * printed by toString.
 */
package com.valsafen.android.internal.endpoint

data class ContentProtectionConfiguration (
        val integration: String?,
        val widevine: KeySystemConfiguration?
) {
    override fun toString(): String {
        return "ContentProtectionConfiguration(integration=$integration, widevine=$widevine)"
    }
}
