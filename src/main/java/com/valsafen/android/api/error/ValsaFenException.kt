package com.valsafen.android.api.error

/**
 * An error of the player, with its [code].
 */
open class ValsaFenException(val code: ErrorCode, message: String) : Exception(message)
