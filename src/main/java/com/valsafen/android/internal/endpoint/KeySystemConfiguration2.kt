package com.valsafen.android.internal.endpoint

data class KeySystemConfiguration2(
    val licenseUrl: String?
) {
    override fun toString(): String {
        return "KeySystemConfiguration(licenseUrl=$licenseUrl)"
    }
}
