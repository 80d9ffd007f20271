package com.valsafen.android.api.ads

/**
 * The id of an ad's creative in a registry ([adIdRegistry], e.g. ad-id.org).
 */
interface UniversalAdId {
    val adIdRegistry: String

    val adIdValue: String
}
