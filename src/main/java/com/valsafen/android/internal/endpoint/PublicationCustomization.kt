/*
 * Holds a single non-null autoplay flag with a readable toString.
 */
package com.valsafen.android.internal.endpoint

data class PublicationCustomization (
        val autoplay: Boolean
) {
    override fun toString(): String {
        return "PublicationCustomization(autoplay=$autoplay)"
    }
}
