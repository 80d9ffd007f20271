/*
 * Exception carrying a license error code, a fixed message and, when one was parsed, the offending
 * LicenseData, which is null on decode failure.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException

internal class LicenseException(
  errorCode: ErrorCode,
  reason: String,
  val license: LicenseData?,
) : ValsaFenException(errorCode, reason) {

  companion object {

    /**
     * buildFromErrorCode never picks this message, so callers pass it to the constructor directly,
     * as the decode-failure path in LicenseData does.
     */
    const val DECODE_ERROR = "The provided license could not be decoded correctly."
    const val INVALID_LICENSE_ERROR = "The license for this player is invalid."
    const val INVALID_SOURCE_ERROR = "The provided video source is incompatible with the license for this player."
    const val EXPIRED_LICENSE_ERROR = "The usage license for this video player has expired."
    const val INVALID_LICENSE_FEATURE_ERROR = "The current feature is incompatible with the license for this player."

    /**
     * Only LICENSE_INVALID_SOURCE, LICENSE_EXPIRED and LICENSE_INVALID_FEATURE get their own
     * message, and any other code, such as LICENSE_ERROR from createFromEncoded, falls back to
     * INVALID_LICENSE_ERROR.
     */
    fun buildFromErrorCode(errorCode: ErrorCode, license: LicenseData?): LicenseException {
      return when (errorCode) {
        ErrorCode.LICENSE_INVALID_SOURCE -> LicenseException(
          errorCode,
          INVALID_SOURCE_ERROR,
          license,
        )
        ErrorCode.LICENSE_EXPIRED -> LicenseException(
          errorCode,
          EXPIRED_LICENSE_ERROR,
          license,
        )
        ErrorCode.LICENSE_INVALID_FEATURE -> LicenseException(
          errorCode,
          INVALID_LICENSE_FEATURE_ERROR,
          license,
        )
        else -> LicenseException(
          errorCode,
          INVALID_LICENSE_ERROR,
          license,
        )
      }
    }
  }
}
