package com.valsafen.android.api.contentprotection

/**
 * What a licence response gives: the licence ([respond]) or an [error].
 */
interface LicenseResponseCallback {
    /**
     * Hands over the licence bytes of the response.
     */
    fun respond(license: ByteArray)

    fun error(error: Throwable)
}
