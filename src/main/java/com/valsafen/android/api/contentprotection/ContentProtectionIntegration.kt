package com.valsafen.android.api.contentprotection

/**
 * An app's hook into the certificate and licence requests of a DRM session: each call hands its request or response
 * on, changed or not, through its callback. By default a request goes unchanged and a response gives its body.
 */
interface ContentProtectionIntegration {
    fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) = callback.request(request)

    fun onCertificateResponse(response: Response, callback: CertificateResponseCallback) = callback.respond(response.body)

    fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) = callback.request(request)

    fun onLicenseResponse(response: Response, callback: LicenseResponseCallback) = callback.respond(response.body)
}
