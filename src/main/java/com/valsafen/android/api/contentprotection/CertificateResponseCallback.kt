package com.valsafen.android.api.contentprotection

/**
 * What a certificate response gives: the certificate ([respond]) or an [error].
 */
interface CertificateResponseCallback {
    /**
     * Hands over the certificate of the response.
     */
    fun respond(certificate: ByteArray)

    fun error(error: Throwable)
}
