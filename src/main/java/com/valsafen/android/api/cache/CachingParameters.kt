package com.valsafen.android.api.cache

import java.util.Date

/**
 * How a source is cached: until its [expirationDate] (none: kept until removed).
 */
data class CachingParameters(val expirationDate: Date? = null)
