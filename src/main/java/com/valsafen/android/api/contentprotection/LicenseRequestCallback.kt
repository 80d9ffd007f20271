package com.valsafen.android.api.contentprotection

/**
 * Where a licence request goes on: sent as [request], answered at once with [respond], or failed with [error].
 */
interface LicenseRequestCallback {
    /**
     * Sends the request; respond answers at once without sending it.
     */
    fun request(request: Request)

    fun respond(license: ByteArray)

    fun error(error: Throwable)
}
