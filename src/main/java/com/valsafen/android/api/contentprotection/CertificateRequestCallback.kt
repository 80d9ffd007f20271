package com.valsafen.android.api.contentprotection

/**
 * Where a certificate request goes on: sent as [request], answered at once with [respond], or failed with [error].
 */
interface CertificateRequestCallback {
    /**
     * Sends the request; respond answers at once without sending it.
     */
    fun request(request: Request)

    fun respond(certificate: ByteArray)

    fun error(error: Throwable)
}
