/*
 * Maps MediaDrm key status codes to the EME key status strings; any code not listed gives null.
 */
package com.valsafen.android.internal.s2

import android.media.MediaDrm

/**
 * The EME names of MediaDrm's key statuses.
 */
object KeyStatusCodes {
    fun toStatus(statusCode: Int): String? = when (statusCode) {
        MediaDrm.KeyStatus.STATUS_USABLE -> "usable"
        MediaDrm.KeyStatus.STATUS_EXPIRED -> "expired"
        MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED -> "output-restricted"
        MediaDrm.KeyStatus.STATUS_PENDING -> "status-pending"
        MediaDrm.KeyStatus.STATUS_INTERNAL_ERROR -> "internal-error"
        else -> null
    }
}
