package com.valsafen.android.api.error

/**
 * A content protection (DRM) error of the player's core, with what the core tells of it.
 */
class ContentProtectionException(
    code: ErrorCode,
    message: String,
    val sessionId: String?,
    val errorCode: Int,
    val systemErrorMessage: String?,
    val responseBody: String?,
    val statusCode: Int,
) : ValsaFenException(code, message)
