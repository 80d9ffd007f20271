package com.valsafen.android.api.cache

import com.valsafen.android.api.error.ErrorCode

/**
 * Why a caching task failed: its error code and reason.
 */
class CachingTaskError(val code: ErrorCode, val reason: String)
